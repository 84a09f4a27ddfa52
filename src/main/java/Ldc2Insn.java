/**
 * ldc2_w: a long or double constant, read as ldc_w is.
 */
public final class Ldc2Insn extends LdcInsn {
}
