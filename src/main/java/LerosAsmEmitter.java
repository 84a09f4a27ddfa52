/*
 * Builds a Leros assembly listing from Java bytecode, holding comments, instructions and labels as
 * LerosInstruction entries in a static list that saveToFile writes out in order. emitProgram must
 * run first. It creates the list and the static-slot table and emits a prologue with UART write
 * and read subroutines, then leaves enabled false, so emitters guarded by it produce nothing until
 * a caller sets it true. Each emitter addresses operand stack entry i as r(70+i), local slot i as
 * r(40+i) and statics from r5 upward, moving values through the accumulator with load, op and
 * store. Every instruction passes through addInstruction, which comments out a load that repeats
 * the preceding store and inserts stepping-stone branches for long jumps.
 */
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Emits Leros assembly for Java bytecode.
 * <p/>
 * Register use:
 * local variables start at r40,
 * the operand stack starts at r70,
 * static fields start at r5.
 * <p/>
 * The instruction list is collected into a vector first and written out at the end.
 */
public final class LerosAsmEmitter {

    /**
     * Gate for most emitters. emitProgram turns it on for the prologue and off at the end. It is
     * public so the caller can switch it on for the translated code.
     */
    public static boolean enabled;

    /**
     * Comments, instructions and labels in emission order. It is created by emitProgram and read
     * by saveToFile.
     */
    private static Vector instructions;
    /**
     * Last instruction added, used by the peephole check. Comments do not replace it. A label
     * clears it, as a jump to the label may arrive with another value in the accumulator.
     */
    private static LerosInstruction lastInstruction;

    /**
     * Maps a static field's fully qualified name to its register number, stored as an Integer and
     * filled on first use by staticSlot.
     */
    private static Hashtable staticSlots;

    /**
     * Stays -1 until emitLabel records the first numeric label, and is fixed from then on. Gotos
     * to it are redirected to currentLabel, and stepping stones are inserted only once it is set.
     */
    private static int firstLabel = -1;
    /**
     * Entry label of the newest stepping stone, starting equal to firstLabel. Each stone branches
     * to the previous value, so stones form a chain that ends at the first label.
     */
    private static int currentLabel = -1;


    /**
     * Instructions added since the last stepping stone. addInstruction increments it on every call
     * and resets it when it inserts a stone.
     */
    private static int branchCounter=0;
    /**
     * Each stone takes two generated labels, numbered 100000 plus this counter.
     */
    private static int labelCounter = 0;

    /**
     * Replaces the instruction list and the slot table, so any earlier output is discarded. The
     * label fields and counters keep their values.
     */
    public static void emitProgram(String sourceFileName) {

        enabled = true;

        instructions = new Vector();
        staticSlots = new Hashtable();

        addComment("Muvium Leros AOT Compiler");
        addComment("Java Source: " + sourceFileName);

        addComment("first instruction is not executed");
        addInstruction("nop", "");


        addComment("second instruction is executed twice");
        addComment("run()");

        // Jumps over the two subroutines to Start, where the translated code begins.
        addInstruction("branch Start", null);


        addLabel("System_UART_Write");


        // Reads status port 0 and masks bit 0. brz loops back while that bit is zero, so the
        // character in r0 goes out on port 1 only once the bit is set.
        addInstruction("in 0", "check tdre");
        addInstruction("and 1", null);
        addInstruction("nop", "one delay slot");

        addInstruction("brz System_UART_Write", null);
        // r0 carries the character. emitWrite stores the topmost operand there before calling this
        // routine.
        addInstruction("load r0", null);
        addInstruction("out 1", null);


        // jump back to the program;
        // the jump back address is stored in r1.
        addInstruction("load r1 ", "that's return");
        addInstruction("nop", null);
        // Callers reach this routine with jal r1, so r1 holds their return point. Loading r1 into
        // the accumulator and doing jal jumps back there.
        addInstruction("jal r1", "// here r1 is just dummy");


        // Waits the same way on bit 1 of port 0, then reads port 1 and leaves the character in r0
        // for emitRead to push.
        addLabel("System_UART_Read");

        addInstruction("in 0", "check rdrf");
        addInstruction("and 2", null);
        addInstruction("nop", "one delay slot");

        addInstruction("brz System_UART_Read", null);
        addInstruction("in 1", "read received character");
        addInstruction("store r0", null);


        // jump back to the program;
        // the jump back address is stored in r1.
        addInstruction("load r1 ", "that's return");
        addInstruction("nop", null);
        addInstruction("jal r1", "// here r1 is just dummy");


        addLabel("Start");

        // Code emitted after Start depends on the caller re-enabling the gate.
        enabled = false;
    }

    public static void addComment(String comment) {
        if (enabled) {
            // Comment entries do not touch lastInstruction, so the peephole check looks past them
            // to the last real instruction.
            LerosInstruction instruction = new LerosInstruction(comment, (byte) 0);

            instructions.addElement(instruction);
        }
    }

    /**
     * Every emitted instruction goes through here, so the peephole rewrite and stepping-stone
     * insertion apply to all emitters alike.
     */
    private static void addInstruction(String instruction, String inlineComment) {
        if (enabled) {
            // a load that directly follows a store of the same register is commented out
            if (instruction.startsWith("load") && lastInstruction != null) {
                // Example: after "store r71", the text "load r71" becomes "store r71", which
                // matches, so the load is kept only as a commented line. The accumulator still
                // holds the value that was just stored.
                String storeSame = instruction.replace("load", "store");
                if (lastInstruction.text.equals(storeSame)) {
                    instruction = "//(peephole)" + instruction;
                }
            }

            LerosInstruction aInstruction = new LerosInstruction(instruction, inlineComment);

            instructions.addElement(aInstruction);

            // reference used by Peep Hole Optimiser logic
            lastInstruction = aInstruction;

            // after about 100 instructions insert a long jump stepping stone, once there is a first label
            if (branchCounter++ > 100 && firstLabel != -1 && instruction.startsWith("store")) {
                // Reached on a store once the counter has passed 100, which is the 102nd call
                // after a reset, and only after a first numeric label exists. The branches inside
                // the stone start with "branch", so they cannot trigger another stone.
                branchCounter = 0;
                // Example: with labelCounter 0, labelIn is 100000 and labelOut is 100001, and the
                // counter ends at 2.
                int labelIn = 100000 + labelCounter++;
                int labelOut = 100000 + labelCounter++;
                addComment("LONG GOTO Jump - 256 max branch");

                //add instruction: branch labelOut
                emitGoto(labelOut);

                //add LABEL labelIn
                emitLabel(labelIn);
                // Falling-through code skips this branch via labelOut. Only gotos aimed at the
                // first label land on labelIn and are passed back along the chain.
                emitGoto(currentLabel);

                //add labelOut
                emitLabel(labelOut);

                // From here on, emitGoto(firstLabel) targets this new stone, which lies within
                // branch reach of the code that follows.
                currentLabel = labelIn;
            }
        }
    }


    public static int emitNativeCall(String nativeOpCode, int param, int maxStack) {
        int stackOffset = 0;
        // rd pushes the port value one above maxStack and returns 1 for that entry. wr writes the
        // topmost value to port param and returns -1, as it consumes that entry. Any other opcode
        // emits nothing and returns 0.
        if (nativeOpCode.equals("rd")) {
            //address
            addInstruction("in " + param, "Native.rd address=" + param);
            // param is used directly as the port number. Example: maxStack 3 stores the value read
            // into r74.
            addInstruction("store " + operandRegister(maxStack + 1), null);
            stackOffset = 1;
        } else if (nativeOpCode.equals("wr")) {
            //address, value
            addComment("wr( address, value ) ");
            // Example: maxStack 3 outputs the contents of r72 to port param.
            addInstruction("load " + operandRegister(maxStack - 1), "Native.wr address=" + param);
            addInstruction("out " + param, null);
            stackOffset = -1;
        }
        return stackOffset;
    }

    /**
     * Loads the topmost operand at stackTop-1 (stackTop 2 gives r71) into r0 and calls
     * System_UART_Write. The entry is not popped here.
     */
    public static void emitWrite(int stackTop) {

        addComment("write(I) - StdOut");
        addInstruction("load " + operandRegister(stackTop - 1), "Load Accum from Operand Stack " + (stackTop + 70 - 1));

        addInstruction("store r0", null);

        // The routine address goes into the accumulator, and jal jumps there while leaving the
        // return point in r1 for the routine's tail.
        addInstruction("load <System_UART_Write", null);
        addInstruction("nop", null);
        addInstruction("jal r1", null);
    }

    public static void emitRead(int stackTop) {

        addComment("read(I) - StdIn");

        addInstruction("load <System_UART_Read", null);
        addInstruction("nop", null);
        addInstruction("jal r1", null);
        // On return the routine has placed the character in r0, and it is pushed at stackTop+1
        // (stackTop 0 gives r71).
        addInstruction("load r0", null);
        addInstruction("store " + operandRegister(stackTop + 1), "Store Accum to Operand Stack ");
    }

    public static void addTodo(String comment) {
        if (enabled) {
            addComment("TODO:" + comment);
        }
    }

    /**
     * The branch emitters test the topmost operand at topOfStack-1. The two-operand forms also use
     * the entry below it at topOfStack-3, so topOfStack 4 compares r73 with r71. None of them pop,
     * so the caller tracks stack depth.
     */
    public static void emitIfEq(int label, int topOfStack) {
        if (enabled) {
            addComment("if_eq");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            addInstruction("brz " + LerosInstruction.labelName(label), "if_eq");
        }
    }

    public static void emitIfLe(int label, int topOfStack) {
        if (enabled) {
            addComment("ifle");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // brn then brz together cover values of zero or below. The brz runs only when brn was
            // not taken.
            addInstruction("brn " + LerosInstruction.labelName(label), "if_negative");
            addInstruction("brz " + LerosInstruction.labelName(label), "if_zero");
        }
    }

    public static void emitIfNe(int label, int topOfStack) {
        if (enabled) {
            addComment("ifne");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            addInstruction("brnz " + LerosInstruction.labelName(label), "if_not zero");
        }
    }

    public static void emitIfGe(int label, int topOfStack) {
        if (enabled) {
            addComment("ifge");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // Zero or positive: brz catches 0 and brp catches values above it.
            addInstruction("brz " + LerosInstruction.labelName(label), "if_zero");
            addInstruction("brp " + LerosInstruction.labelName(label), "if_positive");
        }
    }


    public static void emitIfGt(int label, int topOfStack) { //goto if greater than
        if (enabled) {
            addComment("ifgt");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // brp alone, because zero must not branch here while emitIfGe adds brz for that case.
            addInstruction("brp " + LerosInstruction.labelName(label), "if_positive");
        }
    }

    public static void emitIfLt(int label, int topOfStack) { //goto if less than
        if (enabled) {
            addComment("ifgt");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // brn alone branches on strictly negative values.
            addInstruction("brn " + LerosInstruction.labelName(label), "if_positive");
        }
    }

    public static void emitIfIcmpNe(int label, int topOfStack) {
        if (enabled) {

            addComment("if_icmpne");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            // topmost minus the entry below is nonzero exactly when they differ. Example: 3 - 5 =
            // -2, so the branch is taken.
            addInstruction("sub " + operandRegister(topOfStack - 3), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            addInstruction("brnz " + LerosInstruction.labelName(label), "if_icmpne");
        }
    }

    public static void emitIfIcmpGe(int label, int topOfStack) {
        if (enabled) {
            addComment("if_icmpge");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            // value1 is the deeper entry and value2 the topmost. The accumulator ends with value2
            // - value1.
            addInstruction("sub " + operandRegister(topOfStack - 3), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // value2 - value1 is negative when value1 > value2, and brz adds value1 == value2.
            addInstruction("brn " + LerosInstruction.labelName(label), "if greater than");
            // Example: value1 7 and value2 4 give -3, so brn branches. With 4 and 4 the result is
            // 0, so brz branches.
            addInstruction("brz " + LerosInstruction.labelName(label), "if equal");
        }
    }

    public static void emitIfIcmpEq(int label, int topOfStack) {
        if (enabled) {
            addComment("if_icmpeq");
            addInstruction("load " + operandRegister(topOfStack - 3), "load previus topmost");
            // Deeper minus topmost, which is zero exactly when the two are equal.
            addInstruction("sub " + operandRegister(topOfStack - 1), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            addInstruction("brz " + LerosInstruction.labelName(label), "if_icmpeq");
        }
    }

    public static void emitIfIcmpGt(int label, int topOfStack) {
        if (enabled) {
            addComment("if_icmpgt");

            addInstruction("load " + operandRegister(topOfStack - 3), "load previus topmost");
            // value1 - value2. Example: 9 and 4 give 5, so the brp below branches.
            addInstruction("sub " + operandRegister(topOfStack - 1), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            //plus is true for gt
            addInstruction("brp " + LerosInstruction.labelName(label), "if_icmpgt");
        }
    }

    public static void emitIfIcmpLe(int label, int topOfStack) {
        if (enabled) {
            addComment("if_icmple");

            addInstruction("load " + operandRegister(topOfStack - 1), "load previus topmost");
            addInstruction("sub " + operandRegister(topOfStack - 3), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            // value2 - value1 is positive when value1 < value2, and brz adds value1 == value2.
            addInstruction("brp " + LerosInstruction.labelName(label), "if_icmple");
            // Example: value1 2 and value2 6 give 4, so brp branches. With equal values brz
            // branches instead.
            addInstruction("brz " + LerosInstruction.labelName(label), "if equal");

        }
    }

    public static void emitIfIcmpLt(int label, int topOfStack) {
        if (enabled) {
            addComment("if_icmplt");

            addInstruction("load " + operandRegister(topOfStack - 3), "load previus topmost");
            // value1 - value2. Example: 2 and 6 give -4, so brn branches.
            addInstruction("sub " + operandRegister(topOfStack - 1), "sub topmost");
            addInstruction("nop", "wait branch delay1");
            addInstruction("nop", "wait branch delay2");
            addInstruction("brn " + LerosInstruction.labelName(label), "if_icmplt");
        }
    }


    /**
     * A jump to the first label goes to the current stepping stone label instead.
     */
    public static void emitGoto(int label) {
        // Any other label is branched to directly. The gate is checked inside addInstruction.
        if (label == firstLabel) {
            addInstruction("branch " + LerosInstruction.labelName(currentLabel), "GOTO");
        } else {
            addInstruction("branch " + LerosInstruction.labelName(label), "GOTO");
        }
    }

    public static void emitLabel(int label) {
        if (enabled) {
            // The first numeric label seen becomes both firstLabel and the initial stepping-stone
            // target.
            if (firstLabel == -1) {
                firstLabel = label;
                currentLabel = label;
            }
            lastInstruction = null;

            LerosInstruction instruction = new LerosInstruction(label);

            instructions.addElement(instruction);
        }
    }

    private static void addLabel(String label) {
        if (enabled) {
            // Named labels come only from emitProgram's prologue. They neither clear
            // lastInstruction nor set firstLabel.
            LerosInstruction instruction = new LerosInstruction(label);

            instructions.addElement(instruction);
        }
    }


    /**
     * instructions exists only after emitProgram has run. Entries are written one per line, in the
     * order they were added. A file that cannot be created throws IllegalStateException.
     */
    public static void saveToFile(String fileName) {
        try {
            PrintWriter printWriter = new PrintWriter(new FileOutputStream(fileName));
            Enumeration elements = instructions.elements();
            while (elements.hasMoreElements()) {
                // println prints each entry through its toString.
                printWriter.println(elements.nextElement());
            }
            // Closing flushes the buffered text to the file.
            printWriter.close();
        } catch (Exception e) {
            // Any exception, including one from opening the file, is rethrown with the file name
            // and the original cause.
            throw new IllegalStateException("cannot write " + fileName, e);
        }
    }

    // iload, iconst, if_icmp<cond> combined; only if_icmpeq and if_icmpne are done
    public static void emitPeephole(int slotOffset, int intValue, int code, int label) {
        if (enabled) {

            switch (code) {
                case 159://peep_iload_iconst_icmp_if_icmpeq:
                    addComment("peep_iload_iconst_icmp_IF_ICMPEQ");
                    addInstruction("load " + localRegister(slotOffset), "Local Local to compare");
                    // Subtracts the literal itself, not a register. Example: local r42 holding 5
                    // minus literal 5 gives 0, so brz branches.
                    addInstruction("sub " + intValue, "Compare with Literal (=0)");
                    addInstruction("nop", "wait branch delay1");
                    addInstruction("nop", "wait branch delay2");
                    addInstruction("brz " + LerosInstruction.labelName(label), "IF_ICMPEQ");
                    break;
                case 160://peep_iload_iconst_icmp_if_icmpne:
                    addInstruction("load " + localRegister(slotOffset), "Local Local to compare");
                    addInstruction("sub " + intValue, "Compare with Literal (=0)");
                    addInstruction("nop", "wait branch delay1");
                    addInstruction("nop", "wait branch delay2");
                    addInstruction("brnz " + LerosInstruction.labelName(label), "IF_ICMPNE");
                    break;
                case 161:

                case 162:

                case 163:

                case 164:

                case 165:

                case 166:

                case 153:

                case 154:

                case 155:

                case 156:

                case 157:

                case 158:

                case 198:

                case 199:
                    addComment("TODO:peep_iload_iconst_icmp");
                    break;
            }
        }
    }


    /**
     * No gate check. Example: value 7 and slot 1 emit load 7 and store r41.
     */
    public static void emitIconstIstore(int value, int slotOffset) {
        addComment("peep_iconst_istore_n");
        addInstruction("load " + value, "Load Constant ");
        addInstruction("store " + localRegister(slotOffset), "Store to Local");
    }

    private static String operandRegister(int index) {
        // No range check. Example: index 3 gives r73, and a negative index names a register below
        // r70.
        return "r" + (70 + index);
    }

    private static String localRegister(int index) {
        // Example: slot 2 gives r42.
        return "r" + (40 + index);
    }

    public static void emitIload(int topOfStack, int slotOffset) {
        if (enabled) {
            addComment("ILOAD");
            addInstruction("load " + localRegister(slotOffset), "Load local literal slot ");
            // Pushes a copy of the local one above topOfStack, so topOfStack 0 writes r71.
            addInstruction("store " + operandRegister(topOfStack + 1), "Push onto Stack");
        }
    }


    public static void emitIinc(int slotOffset, int incrementBy) {
        if (enabled) {
            addComment("IINC");
            // Builds the sum in the accumulator and writes it back to the local. Example: slot 0
            // and increment 3 emit load 3, add r40, store r40.
            addInstruction("load " + incrementBy, "Inc local by ");
            addInstruction("add " + localRegister(slotOffset), "Add to local " );
            addInstruction("store " + localRegister(slotOffset), "Store Back to Local " );
        }
    }

    public static void emitIstore(int topOfStack, int slotOffset) {
        addComment("ISTORE");

        // Copies the topmost operand into the local. The stack entry itself is left in place.
        addInstruction("load " + operandRegister(topOfStack - 1), "load topmost");
        addInstruction("store " + localRegister(slotOffset), "Store as Local Literal");
    }

    // each static field gets its own register, starting at r5
    private static int staticSlot(String fullyQualified) {

        if (!staticSlots.containsKey(fullyQualified)) {
            // Numbers are given in first-use order: the first field gets r5 and the second r6.
            // Repeat lookups return the same register until emitProgram clears the table.
            Integer key = Integer.valueOf(5 + staticSlots.size());
            staticSlots.put(fullyQualified, key);
        }

        return ((Integer) staticSlots.get(fullyQualified)).intValue();
    }


    public static void emitPutStatic(int topOfStack, String fullyQualified) {
        if (enabled) {

            // Names starting with java.lang emit nothing and get no register.
            if (fullyQualified.startsWith("java.lang")) {
                return;
            }
            // The topmost operand at topOfStack-1 is stored into the field's register.
            addComment("PUTSTATIC " + fullyQualified);
            //read from operand stack
            addInstruction("load " + operandRegister(topOfStack - 1), "Pop Stack");
            //get static field slot number

            addInstruction("store r" + staticSlot(fullyQualified), "Save as Static " + fullyQualified);
        }
    }

    public static void emitGetStatic(int topOfStack, String fullyQualified) {
        if (enabled) {
            if (fullyQualified.startsWith("java.lang")) {
                return;
            }
            addComment("GETSTATIC " + fullyQualified);
            // Allocates the field's register on first reference if putstatic has not already done
            // so, then pushes its value at topOfStack+1.
            addInstruction("load r" + staticSlot(fullyQualified), "Load Static " + fullyQualified);
            addInstruction("store " + operandRegister(topOfStack + 1), "Push onto Stack");
        }
    }

    public static void emitIadd(int topOfStack) {
        addComment("IADD");
            // Example: topOfStack 4 adds r73 to r71 and leaves the sum in r71, the deeper
            // operand's slot.
            addInstruction("load " + operandRegister(topOfStack - 1), "load topmost");
            addInstruction("add " + operandRegister(topOfStack - 3), "Add to next");
            addInstruction("store " + operandRegister(topOfStack - 3), "Store as new topmost");

    }

    public static void emitIsub(int topOfStack) {
        addComment("ISUB");
        // Deeper minus topmost, matching Java's value1 - value2. Example: r71 = 10 and r73 = 3
        // leave 7 in r71.
        addInstruction("load " + operandRegister(topOfStack - 3), "load previus topmost");
        addInstruction("sub " + operandRegister(topOfStack - 1), "sub topmost");
        addInstruction("store " + operandRegister(topOfStack - 3), "Store as new topmost");
    }


    public static void emitIand(int topOfStack) {
        addComment("IAND");

        // Same layout as iadd, with the result in the deeper slot.
        addInstruction("load " + operandRegister(topOfStack - 1), "load topmost");
        addInstruction("and " + operandRegister(topOfStack - 3), "bitwise AND to next");
        addInstruction("store " + operandRegister(topOfStack - 3), "Store as new topmost");
    }

    public static void emitIor(int topOfStack) {
        addComment("IOR");

        // Same layout as iadd, with the result in the deeper slot.
        addInstruction("load " + operandRegister(topOfStack - 1), "load topmost");
        addInstruction("or " + operandRegister(topOfStack - 3), "bitwise OR to next");
        addInstruction("store " + operandRegister(topOfStack - 3), "Store as new topmost");
    }

    public static void emitIxor(int topOfStack) {
        addComment("IXOR");

        // Same layout as iadd, with the result in the deeper slot.
        addInstruction("load " + operandRegister(topOfStack - 1), "load topmost");
        addInstruction("xor " + operandRegister(topOfStack - 3), "bitwise XOR to next");
        addInstruction("store " + operandRegister(topOfStack - 3), "Store as new topmost");
    }

    /**
     * No load comes first, so the accumulator must already hold the topmost value. Each pass adds
     * the topmost to the accumulator and stores it back, doubling it.
     */
    public static void emitIshiftMul(int value, int topOfStack) {
        if (enabled) {
            addComment("IShiftMul");
            // one doubling of the topmost value per halving of value
            while (value > 1) {
                addInstruction("add " + operandRegister(topOfStack - 1), "Add to next");
                addInstruction("store " + operandRegister(topOfStack - 1), "Store as new topmost");
                value /= 2;
            }
        }
    }

    public static void emitPushIntLiteral(int value, int topOfStack) {
        if (enabled) {
            addComment("PushIntegerLiteral");
            addInstruction("load " + value, "Load Accum with Int Literal");
            // Example: value 5 and topOfStack 0 emit load 5 and store r71.
            addInstruction("store " + operandRegister(topOfStack + 1), "Push Literal Int onto Stack");
        }
    }
}
