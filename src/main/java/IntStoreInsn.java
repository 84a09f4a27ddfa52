/**
 * istore with its slot operand.
 */
public final class IntStoreInsn extends AbstractEntry {
}
