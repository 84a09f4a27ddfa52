import java.io.IOException;

/**
 * A field access or a call: the pool index of the member it names.
 */
public final class MemberInsn extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.index = data.readUnsignedShort();
        if (opcode == 185) { // invokeinterface: then the argument count and a zero byte
            data.skipBytes(2);
        }
    }

    public String getOwner(ConstantPool pool) {
        return pool.getOwner(index);
    }

    public String getName(ConstantPool pool) {
        return pool.getName(index);
    }

    public String getDescriptor(ConstantPool pool) {
        return pool.getDescriptor(index);
    }

    private int index;
}
