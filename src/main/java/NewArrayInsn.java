import java.io.IOException;

/**
 * newarray: the element type code, 10 for int.
 */
public final class NewArrayInsn extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.arrayType = data.readByte();
    }

    byte arrayType;
}
