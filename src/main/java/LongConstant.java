/**
 * A CONSTANT_Long entry of the constant pool.
 */
public final class LongConstant {
    LongConstant(long value) {
        this.value = value;
    }

    public final long value;
}
