import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs LerosCompiler, as the jar does, on the test programs that Maven compiled to
 * target/test-classes. Each run has a JVM of its own, as a run of the jar has: the emitter keeps
 * its labels and counters from one program to the next.
 */
public class LerosCompilerTest {

    @Test
    public void compilesLocalsStaticsArithmeticAndALoop() throws Exception {
        final String listing = compile("Prog");
        assertTrue(listing, listing.contains("System_UART_Write:\n"));
        assertTrue(listing, listing.contains("System_UART_Read:\n"));
        assertTrue(listing, listing.contains("// Java Source: Prog.java\n"));
        assertTrue(listing, listing.contains("\nStart:\n// peep_iconst_istore_n\n"));
        assertTrue(listing, listing.contains("// GETSTATIC Prog.total\n\tload r5\t"));
        assertTrue(listing, listing.contains("// IADD\n"));
        assertTrue(listing, listing.contains("// PUTSTATIC Prog.total\n\t//(peephole)load r71\t// Pop Stack\n\tstore r5\t"));
        assertTrue(listing, listing.contains("// PUTSTATIC Prog.count\n\t//(peephole)load r71\t// Pop Stack\n\tstore r6\t"));
        // i += 1000 is a wide iinc
        assertTrue(listing, listing.contains("// IINC\n\tload 1000\t"));
        // the loop head loads i, as the jump back arrives there too
        assertTrue(listing, Pattern.compile("\nL\\d+:\n// ILOAD\n\tload r40\t").matcher(listing).find());
        // the loop ends when i == 10000 too
        assertTrue(listing, Pattern.compile("// if_icmpge\n(.*\n){4}\tbrn (L\\d+).*\n\tbrz \\2\t").matcher(listing).find());
        assertBranchesMeetLabels(listing);
        assertTrue(listing, listing.contains("// TODO:ldc2_w\n// TODO:lstore_0\n"));
        assertTrue(listing, listing.endsWith("// TODO:return\n"));
    }

    @Test
    public void longLoopGetsSteppingStones() throws Exception {
        final String listing = compile("LongLoop");
        assertTrue(listing, listing.contains("// LONG GOTO Jump - 256 max branch\n"));
        assertBranchesMeetLabels(listing);
    }

    @Test
    public void consoleIoCallsTheUartRoutines() throws Exception {
        final String listing = compile("Echo");
        assertTrue(listing, listing.contains("\tload <System_UART_Read\n\tnop\n\tjal r1\n\tload r0\n\tstore r71\t"));
        assertTrue(listing, listing.contains("\tstore r0\n\tload <System_UART_Write\n\tnop\n\tjal r1\n"));
        // System.in and System.out push nothing, so the static count still gets r5 and r71
        assertTrue(listing, listing.contains("// GETSTATIC Echo.count\n\tload r5\t// Load Static Echo.count\n\tstore r71\t"));
        assertFalse(listing, listing.contains("java.lang"));
    }

    @Test
    public void nativePortIoBecomesInAndOut() throws Exception {
        final String listing = compile("NativeIo");
        // int s = leros.Native.rd(3);
        assertTrue(listing, listing.contains("\tin 3\t// Native.rd address=3\n\tstore r71\n// ISTORE\n\t//(peephole)load r71\t// load topmost\n\tstore r40\t"));
        // leros.Native.wr(s, 5); consumes s, and neither 5 nor the call is translated again
        assertTrue(listing, listing.contains("load r71\t// Native.wr address=5\n\tout 5\n// TODO:return\n"));
    }

    @Test
    public void peepholeFoldsReachTheEmitter() throws Exception {
        final String listing = compile("Folds");
        // int x = 9;
        assertTrue(listing, listing.contains("// peep_iconst_istore_n\n\tload 9\t// Load Constant \n\tstore r40\t"));
        // int y = x * 8; three doublings, and 8 is never pushed
        assertTrue(listing, Pattern.compile("// IShiftMul\n(\tadd r71\t.*\n\tstore r71\t.*\n){3}// ISTORE\n").matcher(listing).find());
        assertFalse(listing, listing.contains("load 8\t"));
        // y = x + y;
        assertTrue(listing, listing.contains("// IADD\n\t//(peephole)load r73\t// load topmost\n\tadd r71\t// Add to next\n\tstore r71\t// Store as new topmost\n// ISTORE\n"));
        // if (x != 5)
        assertTrue(listing, listing.contains("// peep_iload_iconst_icmp_IF_ICMPEQ\n\tload r40\t"));
        assertBranchesMeetLabels(listing);
    }

    @Test
    public void foldsKeepToTheirRules() throws Exception {
        final String listing = compile("Folds");
        // x * 6: 6 is no power of two, so it is pushed and the multiply is left as it stands
        assertTrue(listing, listing.contains("\tload 6\t// Load Accum with Int Literal\n\tstore r73\t// Push Literal Int onto Stack\n// TODO:imul\n"));
        // x % 8 matches as x * 8 does, but only imul becomes doublings
        assertTrue(listing, listing.contains("// TODO:emitMulByConstant 8 112\n"));
        // x >> 8 matches, and Leros has no code for it
        assertTrue(listing, listing.contains("// TODO:emitShiftByConstant 8 122\n"));
        // z = Integer.MIN_VALUE; keeps its sign when it is clamped to a short
        assertTrue(listing, listing.contains("// peep_iconst_istore_n\n\tload -32768\t"));
    }

    @Test
    public void missingArgumentsPrintUsage() throws Exception {
        final String result = launch("Prog.class");
        assertTrue(result, result.startsWith("exit 1\nusage: "));
    }

    @Test
    public void classWithoutRunIsRefused() throws Exception {
        final String result = launch("target/test-classes/leros/Native.class", "target/Native.asm");
        assertTrue(result, result.startsWith("exit 1\n") && result.contains("has no run method"));
    }

    @Test
    public void unwritableOutputFails() throws Exception {
        final String result = launch("target/test-classes/Prog.class", "target/no-such-folder/Prog.asm");
        assertTrue(result, result.startsWith("exit 1\n") && result.contains("cannot write target/no-such-folder/Prog.asm"));
    }

    static String compile(String program) throws Exception {
        final String asm = "target/" + program + ".asm";
        assertEquals("exit 0\n", launch("target/test-classes/" + program + ".class", asm));
        return new String(Files.readAllBytes(Paths.get(asm)), "UTF-8");
    }

    /**
     * Every branch names a label that the listing defines.
     */
    static void assertBranchesMeetLabels(String listing) {
        final Matcher branch = Pattern.compile("\n\t(branch|brz|brnz|brp|brn) (\\w+)").matcher(listing);
        int branches = 0;
        while (branch.find()) {
            assertTrue(branch.group(), listing.contains("\n" + branch.group(2) + ":\n"));
            branches++;
        }
        assertTrue(branches > 3);
    }

    /**
     * Runs the compiler in a JVM of its own; returns its exit code, then what it printed.
     */
    private static String launch(String... args) throws Exception {
        final String command[] = new String[4 + args.length];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = "-cp";
        command[2] = "target/classes";
        command[3] = "LerosCompiler";
        System.arraycopy(args, 0, command, 4, args.length);
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        return "exit " + process.waitFor() + "\n" + output;
    }
}
