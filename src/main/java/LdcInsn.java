import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * ldc, with a one-byte pool index, and ldc_w, with a two-byte one.
 */
public class LdcInsn extends Insn {
    @Override
    protected void readOperands(ClassFileReader data, boolean wide) throws IOException {
        this.index = opcode == 18 ? data.readUnsignedByte() : data.readUnsignedShort();
    }

    public final int getIndex() {
        return index;
    }

    /**
     * The constant as key, its type descriptor as value.
     */
    public final Map.Entry<Object, String> resolve(ConstantPool pool) {
        return new AbstractMap.SimpleEntry<Object, String>(pool.get(index), pool.getType(index));
    }

    private int index;
}
