public final class StringUtil {
    /**
     * A non-negative int of the text, so that a label made of it prints as L and digits and never
     * meets the emitter's -1 for no label.
     */
    public static int hash(String text) {
        return text.hashCode() & 0x7fffffff;
    }
}
