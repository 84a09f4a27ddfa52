import java.io.IOException;

/**
 * The constant pool of a class file. Utf8 entries are kept as Strings, Integer and Long entries as
 * IntConstant and LongConstant, and entries that refer to others as the int array of the indices
 * they hold.
 */
public final class ConstantPool {
    ConstantPool(ClassFileReader data) throws IOException {
        final int count = data.readUnsignedShort();
        entries = new Object[count];
        tags = new byte[count];
        // Entry 0 is not stored, and a long or a double takes the slot after it as well.
        for (int i = 1; i < count; i++) {
            tags[i] = data.readByte();
            switch (tags[i]) {
                case 1: // Utf8, the same modified UTF-8 that readUTF reads
                    entries[i] = data.readUTF();
                    break;
                case 3: // Integer
                    entries[i] = new IntConstant(data.readInt());
                    break;
                case 4: // Float
                    entries[i] = Float.valueOf(data.readFloat());
                    break;
                case 5: // Long
                    entries[i++] = new LongConstant(data.readLong());
                    break;
                case 6: // Double
                    entries[i++] = Double.valueOf(data.readDouble());
                    break;
                case 15: // MethodHandle: kind, reference
                    entries[i] = new int[] { data.readUnsignedByte(), data.readUnsignedShort() };
                    break;
                case 7: // Class: name
                case 8: // String: text
                case 16: // MethodType: descriptor
                case 19: // Module: name
                case 20: // Package: name
                    entries[i] = new int[] { data.readUnsignedShort() };
                    break;
                default: // Fieldref, Methodref, InterfaceMethodref: class, NameAndType;
                         // NameAndType: name, descriptor; Dynamic, InvokeDynamic: bootstrap, NameAndType
                    entries[i] = new int[] { data.readUnsignedShort(), data.readUnsignedShort() };
            }
        }
    }

    public Object get(int index) {
        return entries[index];
    }

    /**
     * The class that declares a member, dotted as in java.lang.System.
     */
    String getOwner(int member) {
        return ((String) entries[indices(indices(member)[0])[0]]).replace('/', '.');
    }

    String getName(int member) {
        return (String) entries[indices(indices(member)[1])[0]];
    }

    String getDescriptor(int member) {
        return (String) entries[indices(indices(member)[1])[1]];
    }

    /**
     * The type descriptor of a loadable constant.
     */
    String getType(int index) {
        switch (tags[index]) {
            case 3:
                return "I";
            case 4:
                return "F";
            case 5:
                return "J";
            case 6:
                return "D";
            case 7:
                return "Ljava/lang/Class;";
            case 8:
                return "Ljava/lang/String;";
            case 15:
                return "Ljava/lang/invoke/MethodHandle;";
            case 16:
                return "Ljava/lang/invoke/MethodType;";
        }
        // a dynamic constant names its type in its NameAndType
        return getDescriptor(index);
    }

    private int[] indices(int index) {
        return (int[]) entries[index];
    }

    private final Object entries[];
    private final byte tags[];
}
