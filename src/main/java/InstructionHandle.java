/**
 * An instruction at its position in the method's code.
 */
public final class InstructionHandle {
    InstructionHandle(int position, Insn instruction) {
        this.position = position;
        this.instruction = instruction;
    }

    public Insn getInstruction() {
        return instruction;
    }

    /**
     * The position makes the text unique within the method, so its hash can name a label.
     */
    public String describe(boolean context) {
        return position + ": " + instruction.describe(context);
    }

    final int position;
    private final Insn instruction;
    boolean branchTarget;
}
