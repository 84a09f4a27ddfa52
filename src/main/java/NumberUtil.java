public final class NumberUtil {
    /**
     * The number of parameters in a method descriptor such as (ILjava/lang/String;[J)V.
     */
    public static int argumentCount(String descriptor) {
        int count = 0;
        for (int i = 1; descriptor.charAt(i) != ')'; i++) {
            final char c = descriptor.charAt(i);
            if (c == 'L') {
                i = descriptor.indexOf(';', i);
            }
            // an array's brackets belong to the element type that follows them
            if (c != '[') {
                count++;
            }
        }
        return count;
    }
}
