import java.io.IOException;

/**
 * A class file read whole: its constant pool, its SourceFile name, and for each method its name,
 * max_locals and code. Everything else is read past.
 */
public final class ClassInfo {
    ClassInfo(ClassFileReader data) throws IOException {
        data.readInt(); // magic
        data.readInt(); // minor and major version
        pool = new ConstantPool(data);
        data.skipBytes(6); // access flags, this class, super class
        data.skipBytes(2 * data.readUnsignedShort()); // interfaces
        for (int n = data.readUnsignedShort(); n > 0; n--) { // fields
            data.skipBytes(6); // access flags, name, descriptor
            readAttributes(data, -1);
        }
        final int count = data.readUnsignedShort();
        methodNames = new String[count];
        maxLocals = new int[count];
        code = new byte[count][];
        for (int m = 0; m < count; m++) {
            data.skipBytes(2); // access flags
            methodNames[m] = (String) pool.get(data.readUnsignedShort());
            data.skipBytes(2); // descriptor
            readAttributes(data, m);
        }
        readAttributes(data, -1);
    }

    /**
     * Keeps the Code of method, when method is not -1, and the SourceFile; reads past the rest.
     */
    private void readAttributes(ClassFileReader data, int method) throws IOException {
        for (int n = data.readUnsignedShort(); n > 0; n--) {
            final String name = (String) pool.get(data.readUnsignedShort());
            final int length = data.readInt();
            if (method >= 0 && name.equals("Code")) {
                data.skipBytes(2); // max_stack
                maxLocals[method] = data.readUnsignedShort();
                code[method] = new byte[data.readInt()];
                data.readFully(code[method]);
                data.skipBytes(8 * data.readUnsignedShort()); // exception table
                readAttributes(data, -1);
            } else if (name.equals("SourceFile")) {
                sourceFile = (String) pool.get(data.readUnsignedShort());
            } else {
                data.skipBytes(length);
            }
        }
    }

    final ConstantPool pool;
    String sourceFile;
    final String methodNames[];
    final int maxLocals[];
    final byte code[][];
}
