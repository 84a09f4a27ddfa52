/**
 * Code that the peephole optimizer folds, and code next to it that it must not fold, compiled by
 * LerosCompilerTest.
 */
public class Folds {
    public static void run() {
        int x = 9;
        int y = x * 8;
        y = x + y;
        if (x != 5) {
            y = x % 8;
        }
        y = x >> 8;
        int z = x * 6;
        z = Integer.MIN_VALUE;
    }
}
