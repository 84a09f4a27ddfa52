/*
 * Keeps bipush's operand as a signed int; SipushInsn reuses the field and getter and overrides
 * only the read.
 */
import java.io.IOException;

/**
 * bipush: a signed byte.
 */
public class IntPushInsn extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.value = data.readByte();
    }

    public final Integer getValue() {
        return Integer.valueOf(value);
    }

    int value;
}
