/**
 * The README's example: console I/O in a loop, compiled by LerosCompilerTest.
 */
public class Echo {
    static int count;

    public static void run() throws java.io.IOException {
        for (int i = 0; i < 3; i++) {
            int c = System.in.read();
            System.out.write(c);
            count = count + 1;
        }
    }
}
