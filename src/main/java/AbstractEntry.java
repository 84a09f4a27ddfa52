import java.io.IOException;

/**
 * An instruction whose operand is a local variable slot: one byte, or two after a wide prefix.
 */
public abstract class AbstractEntry extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.index = wide ? data.readUnsignedShort() : data.readUnsignedByte();
    }

    public int index;
    public int tag;
}
