/**
 * Throws IllegalStateException with the message whenever the condition is false.
 */
public final class Assert {
    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
