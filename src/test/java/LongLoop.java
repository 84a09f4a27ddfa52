/**
 * A loop body longer than one Leros branch reaches, compiled by LerosCompilerTest.
 */
public class LongLoop {
    static int a;
    static int b;

    public static void run() {
        for (int i = 0; i < 100; i++) {
            a = a + i;
            b = b + a;
            a = a - b;
            b = b ^ a;
            a = a | b;
            b = b & a;
            a = a + b;
            b = b - i;
            a = a ^ i;
            b = b | i;
        }
    }
}
