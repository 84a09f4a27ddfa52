import java.io.IOException;

/**
 * A branch. Its offset counts from its own position; the decoder turns it into the target handle.
 */
public final class BranchInsn extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        // goto_w and jsr_w have four bytes, the other branches two
        this.offset = opcode >= 200 ? data.readInt() : data.readShort();
    }

    public InstructionHandle getTarget() {
        return target;
    }

    int offset;
    InstructionHandle target;
}
