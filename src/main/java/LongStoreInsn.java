/**
 * lstore with its slot operand.
 */
public final class LongStoreInsn extends AbstractEntry {
}
