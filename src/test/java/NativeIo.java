/**
 * Port I/O through the stand-in leros.Native, compiled by LerosCompilerTest.
 */
public class NativeIo {
    public static void run() {
        int s = leros.Native.rd(3);
        leros.Native.wr(s, 5);
    }
}
