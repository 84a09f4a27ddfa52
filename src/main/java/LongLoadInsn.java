/**
 * lload with its slot operand.
 */
public final class LongLoadInsn extends AbstractEntry {
}
