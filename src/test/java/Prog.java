/**
 * Locals, statics, arithmetic and a loop, compiled by LerosCompilerTest.
 */
public class Prog {
    static int total;
    static int count;

    public static void run() {
        for (int i = 0; i < 10000; i += 1000) {
            total = total + i;
            count = count - 1;
        }
        long big = 7;
    }
}
