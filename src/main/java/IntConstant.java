/**
 * A CONSTANT_Integer entry of the constant pool.
 */
public final class IntConstant {
    IntConstant(int value) {
        this.value = value;
    }

    public final int value;
}
