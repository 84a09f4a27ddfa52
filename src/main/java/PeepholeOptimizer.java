/**
 * Matches short fixed runs of JVM bytecode starting at index i of an instruction array and, when a
 * run fits a known pattern, hands one combined operation to the CodeEmitter in place of the
 * separate instructions. Each try method checks array bounds and opcodes, reads constants through
 * getConstantValue, which resolves ldc and ldc2_w entries in the ConstantPool, and turns local
 * slot numbers into offsets through the caller's indexToOffset table. On a match it emits, sets
 * consumed to the number of instructions to skip from i, and returns true. On no match it returns
 * false and leaves consumed unchanged. Branch patterns also record the matched branch in
 * lastBranch, whose target name becomes a hashed label.
 */
public final class PeepholeOptimizer {
    /**
     * The emitter receives every folded operation, the pool resolves constant and member
     * references, and the class info is passed only to port I/O calls.
     */
    public PeepholeOptimizer(CodeEmitter emitter, ConstantPool pool, ClassInfo info) {
        this.writer = emitter;
        this.constantPool = pool;
        this.classInfo = info;
    }

    /**
     * Tests value against 2, 4, 8 and so on up to 65536, the sixteen powers reached by the loop. 1
     * is not counted, and 0 or a negative value returns false at once because 2 already exceeds
     * it. For 12 the loop tries 2, 4 and 8, then sees 16 > 12 and returns false. For 131072 all
     * sixteen tries are smaller and the loop ends, so it also returns false.
     */
    private static boolean isPowerOfTwo(int value) {
        int i = 2;
        for (int j = 0; j < 16; j++) {
            if (i == value) {
                return true;
            }
            if (i > value) {
                return false;
            }
            i <<= 1;
        }
        return false;
    }

    /**
     * Folds a constant pushed right before imul or irem, so the constant is the right-hand operand
     * on top of the stack. The emitter gets the constant and the opcode, so it can tell multiply
     * from remainder.
     */
    boolean tryStrengthReduceMul(InstructionHandle insns[], int i, MethodContext methodContext) {
        if (i+1 < insns.length && isIntConstant(insns[i].getInstruction())) {
            switch (insns[i+1].getInstruction().getOpcode()) {
                case 104: // imul
                case 112: // irem
                    final int value = getConstantValue(insns[i].getInstruction());
                    // For iconst_4 then imul, 4 passes and two instructions are consumed. For
                    // iconst_1 or iconst_3, the case has no break, so control falls out of the
                    // switch and the method returns false.
                    if (isPowerOfTwo(value)) {
                        writer.emitMulByConstant(value, insns[i+1].getInstruction().getOpcode(), methodContext);
                        consumed = 2;
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Folds a constant shift amount, pushed just before the shift opcode, into one fixed-distance
     * shift.
     */
    boolean tryShiftByConstant(InstructionHandle insns[], int i, MethodContext methodContext) {
        if (i+1 < insns.length && isIntConstant(insns[i].getInstruction())) {
            switch (insns[i+1].getInstruction().getOpcode()) {
                case 121: // lshl
                case 122: // ishr
                case 123: // lshr
                case 125: // lushr
                    final int value = getConstantValue(insns[i].getInstruction());
                    // Only the shift distances 1, 8, 16 and 24 are folded. Any other amount leaves
                    // both instructions to the normal path.
                    if (value == 1 || value == 8 || value == 16 || value == 24) {
                        writer.emitShiftByConstant(value, insns[i+1].getInstruction().getOpcode(), methodContext);
                        consumed = 2;
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Folds iload, an int constant and a two-operand int compare into one compare-and-branch on a
     * local. Only the eq, ne, lt and le compares are matched.
     */
    boolean tryCompareBranch(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i+2 < insns.length && isIntLoadOpcode(insns[i].getInstruction()) && isIntConstant(insns[i+1].getInstruction())) {
            switch (insns[i+2].getInstruction().getOpcode()) {
                case 159: // if_icmpeq
                case 160: // if_icmpne
                case 161: // if_icmplt
                case 164: // if_icmple
                    // lastBranch must be set before the emit call, because getLastBranchTargetName
                    // reads it to build the label hash passed on the same line.
                    lastBranch = (BranchInsn)insns[i+2].getInstruction();
                    writer.emitCompareBranch(getLocalVariableIndex(insns[i].getInstruction(), indexToOffset), getConstantValue(insns[i+1].getInstruction()), lastBranch.getOpcode(), StringUtil.hash(getLastBranchTargetName()), methodContext);
                    consumed = 3;
                    return true;
                }
        }
        return false;
    }

    
    /**
     * Returns null until some match has set lastBranch. After that it returns the value from the
     * most recent match, not necessarily the current one.
     */
    public final String getLastBranchTargetName() {
        return this.lastBranch == null? null : this.lastBranch.getTarget().describe(false);
    }

        
    /**
     * Folds a constant followed by an int store into a single store of that constant to the mapped
     * local offset. Constants accepted by isIntConstant include lconst and long ldc2_w forms.
     */
    boolean tryStoreLocalConst(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i + 1 < insns.length && isIntConstant(insns[i].getInstruction()) && isStoreOpcode(insns[i+1].getInstruction())) {
            writer.emitStoreLocalConst(getConstantValue(insns[i].getInstruction()), getLocalVariableIndex(insns[i+1].getInstruction(), indexToOffset));
            consumed = 2;
            return true;
        }
        return false;
    }

    /**
     * Folds an lstore immediately followed by an lload into a single emitter operation, so the
     * value does not have to be stored and then read back.
     */
    boolean tryRedundantLoadStore(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i + 1 < insns.length && isLongStoreOpcode(insns[i].getInstruction()) && isLongLoadOpcode(insns[i+1].getInstruction())) {
            final int offset = getLocalVariableIndex(insns[i].getInstruction(), indexToOffset);
            // Both instructions must map to the same offset. A store to one slot followed by a
            // load from another is left alone.
            if (offset == getLocalVariableIndex(insns[i+1].getInstruction(), indexToOffset)) {
                writer.emitRedundantLoadStore(offset, methodContext);
                consumed = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Folds the ten-instruction form of a boolean taken from a bit test, (local & c) != 0 stored
     * to an int local. The checked positions are iload, constant, iand, ifeq, iconst_1, goto,
     * iconst_0 at 7 and a store at 9. Positions 6 and 8 are not examined. Tests are ordered by
     * opcode first, then by the helper predicates.
     */
    boolean tryAndMaskBranch(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i + 9 < insns.length
                && insns[i+4].getInstruction().getOpcode() == 4 // iconst_1
                && insns[i+7].getInstruction().getOpcode() == 3 // iconst_0
                && insns[i+2].getInstruction().getOpcode() == 126 // iand
                && insns[i+3].getInstruction().getOpcode() == 153 // ifeq
                && isIntConstant(insns[i+1].getInstruction())
                && insns[i+5].getInstruction().getOpcode() == 167 // goto
                && isIntLoadOpcode(insns[i+0].getInstruction())
                && isStoreOpcode(insns[i+9].getInstruction())) {
            final int c = getConstantValue(insns[i+1].getInstruction());
            // c == 1 is tested on its own because isPowerOfTwo rejects 1. So c = 1 and c = 128 are
            // folded, c = 256 fails the bound and c = 3 is not a power.
            if (c == 1 || (isPowerOfTwo(c) && c < 256)) {
                final int localOffset = getLocalVariableIndex(insns[i+0].getInstruction(), indexToOffset);
                int resultOffset = getLocalVariableIndex(insns[i+9].getInstruction(), indexToOffset);
                writer.emitAndMaskBranch(c, localOffset, resultOffset);
                consumed = 10;
                return true;
            }
        }
        return false;
    }

    /**
     * The first form matches lload, ldc2_w, land, lor or lxor, and lstore back to the same offset,
     * and updates the local in place. The constant is reduced to int by getConstantValue.
     */
    boolean tryLongMaskOp(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if ((i + 3 < insns.length)
            && isLongLoadOpcode(insns[i].getInstruction())
            && insns[i+1].getInstruction().getOpcode() == 20 // ldc2_w
            && isBitwiseOpcode(insns[i+2].getInstruction())
            && isLongStoreOpcode(insns[i+3].getInstruction())) {
            final int offset = getLocalVariableIndex(insns[i].getInstruction(), indexToOffset);
            if (offset == getLocalVariableIndex(insns[i+3].getInstruction(), indexToOffset)) {
                writer.emitLongMask(getConstantValue(insns[i+1].getInstruction()), insns[i+2].getInstruction().getOpcode(), offset, methodContext);
                consumed = 4;
                return true;
            }
        }
        // The second form has only the long constant and the bitwise op. An offset of -1 tells the
        // emitter the other operand is already on the stack, not in a local.
        if ((i + 1 < insns.length)
            && insns[i].getInstruction().getOpcode() == 20 // ldc2_w
            && isBitwiseOpcode(insns[i+1].getInstruction())) {
            writer.emitLongMask(getConstantValue(insns[i].getInstruction()), insns[i+1].getInstruction().getOpcode(), -1, methodContext);
            consumed = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Folds a long compare against a small constant and a zero test of the lcmp result. The first
     * form loads the long from a local; the second takes it from the stack and passes -1 as the
     * offset.
     */
    boolean tryLongCompareBranch(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i + 3 < insns.length) {
            if (isLongLoadOpcode(insns[i].getInstruction())
                     && isIntConstant(insns[i+1].getInstruction())
                     && insns[i+2].getInstruction().getOpcode() == 148) { // lcmp
                switch (insns[i+3].getInstruction().getOpcode()) {
                    case 156: // ifge
                    case 154: // ifne
                    case 153: // ifeq
                        int offset = getLocalVariableIndex(insns[i].getInstruction(), indexToOffset);
                        int constant = getConstantValue(insns[i+1].getInstruction());
                        // ifge is folded only against the constant 0. ifge with a nonzero constant
                        // returns false right away, and the second form is not tried.
                        if (insns[i+3].getInstruction().getOpcode() == 156 && constant != 0) {
                            return false;
                        }
                        lastBranch = (BranchInsn)insns[i+3].getInstruction();
                        int label = StringUtil.hash(this.lastBranch.getTarget().describe(false));
                        writer.emitLongCompareBranch(constant, insns[i+3].getInstruction().getOpcode(), label, offset, methodContext);
                        consumed = 4;
                        return true;
                }
            }
        }
        // Reached when the first form's bounds or opcodes do not fit. Here the constant is at i
        // itself, so one fewer instruction is consumed.
        if (i + 2 < insns.length) {
            if (isIntConstant(insns[i+0].getInstruction())
                     && insns[i+1].getInstruction().getOpcode() == 148) { // lcmp
                switch (insns[i+2].getInstruction().getOpcode()) {
                    case 156: // ifge
                    case 154: // ifne
                    case 153: // ifeq
                        int constant = getConstantValue(insns[i+0].getInstruction());
                        if (insns[i+2].getInstruction().getOpcode() == 156 && constant != 0) {
                            return false;
                        }
                        lastBranch = (BranchInsn)insns[i+2].getInstruction();
                        int label = StringUtil.hash(this.lastBranch.getTarget().describe(false));
                        writer.emitLongCompareBranch(constant, insns[i+2].getInstruction().getOpcode(), label, -1, methodContext);
                        consumed = 3;
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with i at the first dup after a length constant at i-2 and a newarray at i-1. It
     * gathers runs of dup, index constant, value constant and iastore, lastore or bastore into a
     * table of initial values.
     */
    boolean tryArrayInitializer(InstructionHandle insns[], int i, MethodContext methodContext) {
        final int length = insns.length;
        if (i >= 2 && isIntConstant(insns[i-2].getInstruction())
            && insns[i-1].getInstruction().getOpcode() == 188) { // newarray
            final byte newarrayType = ((NewArrayInsn)insns[i-1].getInstruction()).arrayType;
            int j = i;
            // The array is sized from the length constant. An index constant at or past that
            // length throws ArrayIndexOutOfBoundsException, and elements never stored stay 0.
            int result[] = new int[getConstantValue(insns[i-2].getInstruction())];
            int count = 0;
            while (true) {
                // The run needs four more instructions after j. If it gets that close to the array
                // end, the whole match fails, even when earlier groups already matched.
                if (j + 4 >= length) {
                    return false;
                }
                if (insns[j+0].getInstruction().getOpcode() != 89 // dup
                       || !isIntConstant(insns[j+1].getInstruction())
                       || !isIntConstant(insns[j+2].getInstruction())) {
                    break;
                }
                switch (insns[j+3].getInstruction().getOpcode()) {
                    case 79: // iastore
                    case 80: // lastore
                    case 84: // bastore
                        result[getConstantValue(insns[j+1].getInstruction())] = getConstantValue(insns[j+2].getInstruction());
                        ++count;
                        j += 4;
                        continue;
                }
                break;
            }
            // More than two stores are needed. For new int[]{5,6,7} there are three groups, j runs
            // from i to i+12 and consumed is 12. The length constant and newarray before i are not
            // counted.
            if (count > 2) {
                writer.emitArrayInit(newarrayType, result, methodContext);
                consumed = j - i;
                return true;
            }
        }
        return false;
    }

    /**
     * Matches iadd followed by an int store and passes the iadd opcode and the store's local
     * offset to the emitter. No constant operand is checked here.
     */
    boolean tryIntAddConstant(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        if (i + 1 < insns.length) {
            switch (insns[i+0].getInstruction().getOpcode()) {
                case 96: // iadd
                    final Insn insn = insns[i+1].getInstruction();
                    if (isStoreOpcode(insn)) {
                        writer.emitOpWithConstant(insns[i+0].getInstruction().getOpcode(), getLocalVariableIndex(insns[i+1].getInstruction(), indexToOffset), methodContext);
                        consumed = 2;
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Maps the slot of an int or long load or store through index. The generic forms read the slot
     * from the instruction, and the _0 to _3 forms use that fixed slot. For example, lstore_2
     * returns index[2].
     */
    static int getLocalVariableIndex(Insn insn, int index[]) {
        switch (insn.getOpcode()) {
            case 21: // iload
                return index[((IntLoadInsn)insn).index];
            case 22: // lload
                return index[((LongLoadInsn)insn).index];
            case 54: // istore
                return index[((IntStoreInsn)insn).index];
            case 55: // lstore
                return index[((LongStoreInsn)insn).index];
            case 26: // iload_0
            case 30: // lload_0
            case 59: // istore_0
            case 63: // lstore_0
                return index[0];
            case 27: // iload_1
            case 31: // lload_1
            case 60: // istore_1
            case 64: // lstore_1
                return index[1];
            case 28: // iload_2
            case 32: // lload_2
            case 61: // istore_2
            case 65: // lstore_2
                return index[2];
            case 29: // iload_3
            case 33: // lload_3
            case 62: // istore_3
            case 66: // lstore_3
                return index[3];
            // Any other opcode fails the assertion. The final return 0 is reached only if
            // Assert.isTrue returns normally.
            default:
                Assert.isTrue(false, "Error getLocalVariableIndex");
        }
        return 0;
    }

    /**
     * Changes only the two int extremes: Integer.MAX_VALUE becomes 32767 and Integer.MIN_VALUE
     * becomes -32768. Any other value, such as 100000, passes through unchanged.
     */
    private static int clampToShortRange(int value) {
        return value == Integer.MAX_VALUE? Short.MAX_VALUE : value == Integer.MIN_VALUE? Short.MIN_VALUE : value;
    }

    /**
     * Returns the int value of every constant form that isIntConstant accepts, treating lconst_0
     * and lconst_1 as 0 and 1. For ldc and ldc2_w it reads the value from the pool entry at the
     * instruction's index.
     */
    int getConstantValue(Insn insn) {
        switch (insn.getOpcode()) {
            case 2: // iconst_m1
                return -1;
            case 3: // iconst_0
            case 9: // lconst_0
                return 0;
            case 4: // iconst_1
            case 10: // lconst_1
                return 1;
            case 5: // iconst_2
                return 2;
            case 6: // iconst_3
                return 3;
            case 7: // iconst_4
                return 4;
            case 8: // iconst_5
                return 5;
            case 16: // bipush
                final IntPushInsn bipushInsn = (IntPushInsn)insn;
                return clampToShortRange(bipushInsn.getValue().intValue());
            case 17: // sipush
                final SipushInsn sipushInsn = (SipushInsn)insn;
                return clampToShortRange(sipushInsn.getValue().intValue());
            case 18: // ldc
                final LdcInsn ldcInsn = (LdcInsn)insn;
                final IntConstant intConstant = (IntConstant)constantPool.get(ldcInsn.getIndex());
                return clampToShortRange(intConstant.value);
            case 20: // ldc2_w
                final Ldc2Insn ldc2Insn = (Ldc2Insn)insn;
                final LongConstant longConstant = (LongConstant)constantPool.get(ldc2Insn.getIndex());
                // The cast keeps the low 32 bits of the long, so 4294967297L gives 1 and
                // 4294967296L gives 0.
                final int intValue = (int)longConstant.value;
                return intValue == Long.MAX_VALUE? Integer.MAX_VALUE : intValue == Long.MIN_VALUE? Integer.MIN_VALUE : intValue;
        }
        Assert.isTrue(false, "Error getConstantValue");
        return 0;
    }

    /**
     * Resolves the pool entry and compares its value with the String type descriptor. Unlike
     * isIntConstant, this also accepts ldc_w.
     */
    boolean isStringConstant(Insn insn) {
        switch (insn.getOpcode()) {
            case 18: // ldc
            case 19: // ldc_w
                return
                    ((LdcInsn)insn).resolve(constantPool).getValue().equals("Ljava/lang/String;");
            case 20: // ldc2_w
                return
                    ((Ldc2Insn)insn).resolve(constantPool).getValue().equals("Ljava/lang/String;");
        }
        return false;
    }

    /**
     * Accepts long constants too: lconst_0, lconst_1 and ldc2_w entries that resolve to J. This is
     * why the long patterns use it for their constant operand. ldc_w is not accepted.
     */
    boolean isIntConstant(Insn insn) {
        switch (insn.getOpcode()) {
            case 2: // iconst_m1
            case 3: // iconst_0
            case 4: // iconst_1
            case 5: // iconst_2
            case 6: // iconst_3
            case 7: // iconst_4
            case 8: // iconst_5
            case 9: // lconst_0
            case 10: // lconst_1
            case 16: // bipush
            case 17: // sipush
                return true;
            case 18: // ldc
                final LdcInsn ldcInstruction = (LdcInsn)insn;
                return ldcInstruction.resolve(constantPool).getValue().equals("I");
            case 20: // ldc2_w
                final Ldc2Insn ldc2Instruction = (Ldc2Insn)insn;
                return ldc2Instruction.resolve(constantPool).getValue().equals("J");
        }
        return false;
    }

    /**
     * Only int stores count, in the generic form and the four short forms. Long stores are tested
     * separately by isLongStoreOpcode.
     */
    private static boolean isStoreOpcode(Insn insn) {
        switch (insn.getOpcode()) {
            case 59: // istore_0
            case 60: // istore_1
            case 61: // istore_2
            case 62: // istore_3
            case 54: // istore
                return true;
        }
        return false;
    }

    private static boolean isLongLoadOpcode(Insn insn) {
        switch (insn.getOpcode()) {
            case 31: // lload_1
            case 32: // lload_2
            case 33: // lload_3
            case 30: // lload_0
            case 22: // lload
                return true;
        }
        return false;
    }

    private static boolean isLongStoreOpcode(Insn insn) {
        switch (insn.getOpcode()) {
            case 63: // lstore_0
            case 64: // lstore_1
            case 65: // lstore_2
            case 66: // lstore_3
            case 55: // lstore
                return true;
        }
        return false;
    }

    /**
     * Only the long forms land, lor and lxor are matched, and only these reach emitLongMask.
     */
    private static boolean isBitwiseOpcode(Insn insn) {
        switch (insn.getOpcode()) {
            case 127: // land
            case 129: // lor
            case 131: // lxor
                return true;
        }
        return false;
    }

    private static boolean isIntLoadOpcode(Insn insn) {
        switch (insn.getOpcode()) {
            case 26: // iload_0
            case 27: // iload_1
            case 28: // iload_2
            case 29: // iload_3
            case 21: // iload
                return true;
        }
        return false;
    }

    /**
     * Looks up to four instructions ahead for an invokestatic on the hard-coded owner class,
     * skipping its setProperty method. The k instructions before the call are its folded
     * arguments.
     */
    boolean tryPortIoCall(InstructionHandle insns[], int i, MethodContext methodContext, int indexToOffset[]) {
        for (int k = 0; k < 4; ++k) {
            if (i+k >= insns.length)
                return false;
            final Insn insn = insns[i+k].getInstruction();
            // The || order makes the MemberInsn casts run only after the opcode is known to be
            // invokestatic.
            if (insn.getOpcode() != 184 // invokestatic
                    || !((MemberInsn)insn).getOwner(constantPool).equals("com.muvium.io.PortIO")
                    || ((MemberInsn)insn).getName(constantPool).equals("setProperty")) {
                continue;
            }

            // k is folded only when it does not exceed the count NumberUtil.argumentCount returns
            // for the descriptor. Any leading arguments not covered are expected on the stack
            // already. If the count check fails, the scan moves on to the next k.
            if (k <= NumberUtil.argumentCount(((MemberInsn)insn).getDescriptor(constantPool))) {
                boolean allIntArgs = true;
                for (int ii = 0; ii < k; ++ii) {
                    final Insn argInsn = insns[i+ii].getInstruction();
                    if (!(isIntConstant(argInsn) || isIntLoadOpcode(argInsn))) {
                        allIntArgs = false;
                        break;
                    }
                }
                if (allIntArgs) {
                    // Example: iconst_5, iload_1 and then the call at i+2 give k = 2 and consumed
                    // = 3. constantArgs becomes {5, -1} and offsetArgs becomes {-1,
                    // indexToOffset[1]}. A call found at k = 0 consumes only itself and passes
                    // empty arrays.
                    consumed = k + 1;
                    final String methodName = ((MemberInsn)insn).getName(constantPool);

                    // Positions fed by a load get -1 here. In offsetArgs below, positions fed by a
                    // constant get -1.
                    final int constantArgs[] = new int[k];

                    for (int ii = 0; ii < k; ++ii) {
                        final Insn argInsn = insns[i+ii].getInstruction();
                        if (isIntConstant(argInsn)) {
                            constantArgs[ii] = getConstantValue(argInsn);
                        } else {
                            constantArgs[ii] = -1;
                        }
                    }
                    
                    final int offsetArgs[] = new int[k];
                    for (int ii = 0; ii < k; ++ii) {
                        final Insn argInsn = insns[i+ii].getInstruction();
                        if (isIntLoadOpcode(argInsn)) {
                            offsetArgs[ii] = getLocalVariableIndex(insns[i+ii].getInstruction(), indexToOffset);
                        } else {
                            offsetArgs[ii] = -1;
                        }
                    }
                    writer.emitPortIoCall(constantArgs, offsetArgs, methodName, methodContext, classInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Folds an int constant followed by an invokestatic on the hard-coded owner class into one
     * inline block. The block is identified only by a hash of a descriptive string.
     */
    boolean tryPic18InlineAsm(InstructionHandle insns[], int i) {
        if (i + 1 < insns.length
            && insns[i+1].getInstruction().getOpcode() == 184 // invokestatic
            && ((MemberInsn)insns[i+1].getInstruction()).getOwner(constantPool).equals("com.muvium.jni.PIC18")
            && isIntConstant(insns[i+0].getInstruction())) {
            final int location = getConstantValue(insns[i+0].getInstruction());
            final MemberInsn call = (MemberInsn)insns[i+1].getInstruction();
            // For a method f with descriptor (I)V and constant 3, the text is "Native inline f
            // (I)V 3".
            String text = "Native inline " + call.getName(constantPool) + " " + call.getDescriptor(constantPool) + " " + location;
            writer.emitInlineAsm(StringUtil.hash(text));
            consumed = 2;
            return true;
        }
        return false;
    }

    /**
     * Folds an int address constant and a static call on the hard-coded owner class. The bound
     * requires one instruction to exist after the call, although only the constant and the call
     * are consumed.
     */
    boolean tryLerosNativeCall(InstructionHandle insns[], int i, MethodContext methodContext) {
        if (i + 2 < insns.length
            && insns[i+1].getInstruction().getOpcode() == 184 // invokestatic
            && ((MemberInsn)insns[i+1].getInstruction()).getOwner(constantPool).equals("leros.Native")
            && isIntConstant(insns[i+0].getInstruction())) {
            final int address = getConstantValue(insns[i+0].getInstruction());
            final MemberInsn call = (MemberInsn)insns[i+1].getInstruction();
            String name = call.getName(constantPool);
            // The result tells how the operand stack changes. 1 records one push on the method
            // context and -1 one pop. Any other result returns false, consumed is not set, and
            // both instructions are left unhandled.
            switch (LerosAsmEmitter.emitNativeCall(name, address, methodContext.getDepth())) {
                case 1:
                    methodContext.push(10, false);
                    break;
                case -1:
                    methodContext.pop(true);
                    break;
                default:
                    return false;
            }
            consumed = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Folds one to three int constants directly before an invokeinterface factory call into a
     * single native call with those constants as arguments. The longest form is tried first, so
     * three constants are never taken as a shorter match.
     */
    boolean tryIntArgCall(InstructionHandle insns[], int i, MethodContext methodContext) {
        if (i + 3 < insns.length && isPeripheralFactoryCall(insns[i+3].getInstruction(), 3) && isIntConstant(insns[i+0].getInstruction()) && isIntConstant(insns[i+1].getInstruction()) && isIntConstant(insns[i+2].getInstruction())) {
            int arg1 = getConstantValue(insns[i+0].getInstruction());
            int arg2 = getConstantValue(insns[i+1].getInstruction());
            int arg3 = getConstantValue(insns[i+2].getInstruction());
            final MemberInsn call = (MemberInsn)insns[i+3].getInstruction();
            final String owner = call.getOwner(constantPool);
            final String name = call.getName(constantPool);
            consumed = 4;
            writer.emitNativeCall(owner, name, new int[] { arg1, arg2, arg3 }, methodContext);
            return true;
        }

        // Arguments keep source order: the constant at i is arg1. For createPWM with two
        // constants, the array is {first, second} and three instructions are consumed.
        if (i + 2 < insns.length && isPeripheralFactoryCall(insns[i+2].getInstruction(), 2) && isIntConstant(insns[i+1].getInstruction()) && isIntConstant(insns[i+0].getInstruction())) {
            int arg1 = getConstantValue(insns[i+0].getInstruction());
            int arg2 = getConstantValue(insns[i+1].getInstruction());
            final MemberInsn call = (MemberInsn)insns[i+2].getInstruction();
            final String owner = call.getOwner(constantPool);
            final String name = call.getName(constantPool);
            consumed = 3;
            writer.emitNativeCall(owner, name, new int[] { arg1, arg2 }, methodContext);
            return true;
        }
        
        if (i + 1 < insns.length && isPeripheralFactoryCall(insns[i+1].getInstruction(), 1) && isIntConstant(insns[i+0].getInstruction())) {
            int arg1 = getConstantValue(insns[i+0].getInstruction());
            final MemberInsn call = (MemberInsn)insns[i+1].getInstruction();
            final String owner = call.getOwner(constantPool);
            final String name = call.getName(constantPool);
            consumed = 2;
            writer.emitNativeCall(owner, name, new int[] { arg1 }, methodContext);
            return true;
        }
        return false;

    }

    /**
     * Recognises the factory calls that may be folded. Each one is matched by exact owner, name
     * and full descriptor, so an overload with another descriptor does not match.
     */
    private boolean isPeripheralFactoryCall(Insn insn, int nint) {
        boolean found = false;
        if (insn.getOpcode() == 185) { // invokeinterface
            final MemberInsn call = (MemberInsn)insn;
            final String owner = call.getOwner(constantPool);
            if (owner.equals("com.muvium.apt.PeripheralFactory")) {
                final String name = call.getName(constantPool);
                final String type = call.getDescriptor(constantPool);
                // nint is the number of trailing constants the caller folds, not always the
                // descriptor's parameter count. createKeyboard takes a listener and two ints but
                // is listed under 1.
                switch (nint) {
                    case 1:
                        if (name.equals("createMultiDCMotorController") && type.equals("(I)Lcom/muvium/apt/MultiDCMotorController;")) {
                            found = true;
                        } else if (name.equals("createMultiServoController") && type.equals("(I)Lcom/muvium/apt/MultiServoController;")) {
                            found = true;
                        } else if (name.equals("createKeyboard") && type.equals("(Lcom/muvium/apt/KeyListener;II)Lcom/muvium/apt/Keyboard;")) {
                            found = true;
                        } else if (name.equals("createPointingDevice") && type.equals("(Lcom/muvium/apt/PointingDeviceListener;II)Lcom/muvium/apt/PointingDevice;")) {
                            found = true;
                        } else if (name.equals("createI2CMaster") && type.equals("(I)Lcom/muvium/apt/I2CMaster;")) {
                            found = true;
                        }
                        break;
                    case 2:
                        if (name.equals("createPortMonitor") && type.equals("(Lcom/muvium/apt/PortListener;II)Lcom/muvium/apt/PortMonitor;")) {
                            found = true;
                        } else if (name.equals("createSerialPort") && type.equals("(Lcom/muvium/apt/SerialPortListener;II)Lcom/muvium/apt/SerialPort;")) {
                            found = true;
                        } else if (name.equals("createPWM") && type.equals("(II)Lcom/muvium/apt/PWM;")) {
                            found = true;
                        }
                        break;
                    case 3:
                        if (name.equals("createPulseMonitor") && type.equals("(Lcom/muvium/apt/PulseListener;IJI)Lcom/muvium/apt/PulseMonitor;")) {
                            found = true;
                        }
                        break;
                }
            }
        }
        return found;
    }

    /**
     * Number of instructions, counted from i, that the last successful match covers. Failed
     * attempts do not reset it, so it is meaningful only right after a true result.
     */
    int consumed;
    private CodeEmitter writer;
    /**
     * Shared between the branch patterns and getLastBranchTargetName; it holds the branch from the
     * latest branch match.
     */
    BranchInsn lastBranch;
    /**
     * Used to resolve ldc and ldc2_w constants and member owner, name and descriptor strings.
     */
    ConstantPool constantPool;
    /**
     * Passed only to the port I/O emit call.
     */
    private ClassInfo classInfo;
}
