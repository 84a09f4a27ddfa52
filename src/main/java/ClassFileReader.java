import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the big-endian items of a class file. Instructions read their operands from it too, each
 * from a reader on its method's code.
 */
public final class ClassFileReader extends DataInputStream {
    public ClassFileReader(InputStream in) {
        super(in);
    }
}
