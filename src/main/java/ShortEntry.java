import java.io.IOException;

public final class ShortEntry extends AbstractEntry {
    ShortEntry() {
    }

    @Override
    protected final void readOperands(ClassFileReader data, boolean wide) throws IOException {
        super.readOperands(data, wide);
        // After a wide prefix the increment is a signed short, as the slot is a short.
        this.operand = wide ? data.readShort() : data.readByte();
        // Set after the superclass read, so 4 replaces any tag that read assigned.
        this.tag = 4;
    }

    @Override
    public final String describe(boolean context) {
        return super.describe(context) + " " + this.index + " " + this.operand;
    }

    public short operand;
}
