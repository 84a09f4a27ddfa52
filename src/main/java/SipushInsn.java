/*
 * Reads sipush's two-byte big-endian operand, sign-extended, into the value field it inherits.
 */
import java.io.IOException;

/**
 * sipush: a signed short.
 */
public final class SipushInsn extends IntPushInsn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.value = data.readShort();
    }
}
