/**
 * iload with its slot operand.
 */
public final class IntLoadInsn extends AbstractEntry {
}
