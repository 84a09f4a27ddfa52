import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

/**
 * The start: compiles the run method of one class file into Leros assembly.
 * <p/>
 * java -jar leros-compiler.jar In.class Out.asm
 */
public final class LerosCompiler {

    public static void main(String args[]) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java -jar leros-compiler.jar In.class Out.asm");
            System.exit(1);
        }
        final ClassInfo classInfo = new ClassInfo(new ClassFileReader(new ByteArrayInputStream(Files.readAllBytes(Paths.get(args[0])))));

        LerosAsmEmitter.emitProgram(classInfo.sourceFile);
        // emitProgram leaves the emitter off, and every emitter checks it.
        LerosAsmEmitter.enabled = true;

        // The prologue branches to Start, which is where the code of run goes.
        final int method = Arrays.asList(classInfo.methodNames).indexOf("run");
        if (method < 0) {
            System.err.println(args[0] + " has no run method");
            System.exit(1);
        }
        final InstructionHandle insns[] = decode(classInfo.code[method]);

        // Slot n maps to offset n, so local n lives in r(40 + n).
        final int indexToOffset[] = new int[classInfo.maxLocals[method]];
        for (int n = 0; n < indexToOffset.length; n++) {
            indexToOffset[n] = n;
        }
        final MethodContext context = new MethodContext();
        final PeepholeOptimizer optimizer = new PeepholeOptimizer(new CodeEmitter(), classInfo.pool, classInfo);

        int i = 0;
        while (i < insns.length) {
            if (insns[i].branchTarget) {
                LerosAsmEmitter.emitLabel(StringUtil.hash(insns[i].describe(false)));
            }
            // Longer windows first, so that a shorter match does not split a longer one.
            if (optimizer.tryArrayInitializer(insns, i, context)
                    || optimizer.tryAndMaskBranch(insns, i, context, indexToOffset)
                    || optimizer.tryLongMaskOp(insns, i, context, indexToOffset)
                    || optimizer.tryLongCompareBranch(insns, i, context, indexToOffset)
                    || optimizer.tryIntArgCall(insns, i, context)
                    || optimizer.tryPortIoCall(insns, i, context, indexToOffset)
                    || optimizer.tryCompareBranch(insns, i, context, indexToOffset)
                    || optimizer.tryLerosNativeCall(insns, i, context)
                    || optimizer.tryStrengthReduceMul(insns, i, context)
                    || optimizer.tryShiftByConstant(insns, i, context)
                    || optimizer.tryStoreLocalConst(insns, i, context, indexToOffset)
                    || optimizer.tryRedundantLoadStore(insns, i, context, indexToOffset)
                    || optimizer.tryIntAddConstant(insns, i, context, indexToOffset)
                    || optimizer.tryPic18InlineAsm(insns, i)) {
                i += optimizer.consumed;
            } else {
                if (!translate(insns[i].getInstruction(), optimizer, context, indexToOffset)) {
                    LerosAsmEmitter.addTodo(insns[i].getInstruction().describe(true));
                }
                i++;
            }
        }
        LerosAsmEmitter.saveToFile(args[1]);
    }

    /**
     * Translates one instruction on its own and keeps the stack depth in context. Returns false
     * for an instruction that Leros has no code for; that one leaves the stack as it is.
     */
    private static boolean translate(Insn insn, PeepholeOptimizer optimizer, MethodContext context, int indexToOffset[]) {
        final int top = context.getDepth();
        int label = 0;
        if (insn instanceof BranchInsn) {
            // The text that tryCompareBranch hashes too, so every branch meets the label at its target.
            label = StringUtil.hash(((BranchInsn) insn).getTarget().describe(false));
        }
        String member = null;
        if (insn instanceof MemberInsn) {
            final MemberInsn memberInsn = (MemberInsn) insn;
            member = memberInsn.getOwner(optimizer.constantPool) + "." + memberInsn.getName(optimizer.constantPool);
        }
        int pushed = -1; // most instructions pop one entry
        switch (insn.getOpcode()) {
            case 2: case 3: case 4: case 5: case 6: case 7: case 8: // iconst_m1 to iconst_5
            case 16: // bipush
            case 17: // sipush
            case 18: // ldc
                if (!optimizer.isIntConstant(insn)) {
                    return false;
                }
                LerosAsmEmitter.emitPushIntLiteral(optimizer.getConstantValue(insn), top);
                pushed = 1;
                break;
            case 21: case 26: case 27: case 28: case 29: // iload
                LerosAsmEmitter.emitIload(top, PeepholeOptimizer.getLocalVariableIndex(insn, indexToOffset));
                pushed = 1;
                break;
            case 54: case 59: case 60: case 61: case 62: // istore
                LerosAsmEmitter.emitIstore(top, PeepholeOptimizer.getLocalVariableIndex(insn, indexToOffset));
                break;
            case 132: // iinc
                LerosAsmEmitter.emitIinc(indexToOffset[((ShortEntry) insn).index], ((ShortEntry) insn).operand);
                pushed = 0;
                break;
            case 96:
                LerosAsmEmitter.emitIadd(top);
                break;
            case 100:
                LerosAsmEmitter.emitIsub(top);
                break;
            case 126:
                LerosAsmEmitter.emitIand(top);
                break;
            case 128:
                LerosAsmEmitter.emitIor(top);
                break;
            case 130:
                LerosAsmEmitter.emitIxor(top);
                break;
            case 153:
                LerosAsmEmitter.emitIfEq(label, top);
                break;
            case 154:
                LerosAsmEmitter.emitIfNe(label, top);
                break;
            case 155:
                LerosAsmEmitter.emitIfLt(label, top);
                break;
            case 156:
                LerosAsmEmitter.emitIfGe(label, top);
                break;
            case 157:
                LerosAsmEmitter.emitIfGt(label, top);
                break;
            case 158:
                LerosAsmEmitter.emitIfLe(label, top);
                break;
            case 159:
                LerosAsmEmitter.emitIfIcmpEq(label, top);
                pushed = -2;
                break;
            case 160:
                LerosAsmEmitter.emitIfIcmpNe(label, top);
                pushed = -2;
                break;
            case 161:
                LerosAsmEmitter.emitIfIcmpLt(label, top);
                pushed = -2;
                break;
            case 162:
                LerosAsmEmitter.emitIfIcmpGe(label, top);
                pushed = -2;
                break;
            case 163:
                LerosAsmEmitter.emitIfIcmpGt(label, top);
                pushed = -2;
                break;
            case 164:
                LerosAsmEmitter.emitIfIcmpLe(label, top);
                pushed = -2;
                break;
            case 167: // goto
                LerosAsmEmitter.emitGoto(label);
                pushed = 0;
                break;
            // The emitter writes nothing for a java.lang field, such as System.out, so nothing is
            // pushed or popped for it.
            case 178: // getstatic
                LerosAsmEmitter.emitGetStatic(top, member);
                pushed = member.startsWith("java.lang") ? 0 : 1;
                break;
            case 179: // putstatic
                LerosAsmEmitter.emitPutStatic(top, member);
                pushed = member.startsWith("java.lang") ? 0 : -1;
                break;
            case 182: // invokevirtual: System.out.write(int) and System.in.read() are the console
                final String call = ((MemberInsn) insn).getName(optimizer.constantPool) + ((MemberInsn) insn).getDescriptor(optimizer.constantPool);
                if (call.equals("write(I)V")) {
                    LerosAsmEmitter.emitWrite(top);
                } else if (call.equals("read()I")) {
                    LerosAsmEmitter.emitRead(top);
                    pushed = 1;
                } else {
                    return false;
                }
                break;
            case 87: // pop: no code
                break;
            default:
                return false;
        }
        for (; pushed > 0; pushed--) {
            context.push(10, false);
        }
        for (; pushed < 0; pushed++) {
            context.pop(true);
        }
        return true;
    }

    /**
     * Decodes a method's code into one handle an instruction, each branch given its target.
     */
    private static InstructionHandle[] decode(byte code[]) throws IOException {
        final ClassFileReader data = new ClassFileReader(new ByteArrayInputStream(code));
        final InstructionHandle atPosition[] = new InstructionHandle[code.length];
        final Vector<InstructionHandle> handles = new Vector<InstructionHandle>();
        while (data.available() > 0) {
            final int position = code.length - data.available();
            int opcode = data.readUnsignedByte();
            final boolean wide = opcode == 196;
            if (wide) {
                opcode = data.readUnsignedByte();
            }
            final Insn insn = newInsn(opcode);
            insn.opcode = opcode;
            insn.readOperands(data, wide);
            skipOperands(data, opcode, wide, position);
            atPosition[position] = new InstructionHandle(position, insn);
            handles.addElement(atPosition[position]);
        }
        final InstructionHandle insns[] = handles.toArray(new InstructionHandle[handles.size()]);
        for (int i = 0; i < insns.length; i++) {
            if (insns[i].getInstruction() instanceof BranchInsn) {
                final BranchInsn branch = (BranchInsn) insns[i].getInstruction();
                branch.target = atPosition[insns[i].position + branch.offset];
                branch.target.branchTarget = true;
            }
        }
        return insns;
    }

    private static Insn newInsn(int opcode) {
        switch (opcode) {
            case 16:
                return new IntPushInsn();
            case 17:
                return new SipushInsn();
            case 18: // ldc
            case 19: // ldc_w
                return new LdcInsn();
            case 20:
                return new Ldc2Insn();
            case 21:
                return new IntLoadInsn();
            case 22:
                return new LongLoadInsn();
            case 54:
                return new IntStoreInsn();
            case 55:
                return new LongStoreInsn();
            case 132:
                return new ShortEntry();
            case 188:
                return new NewArrayInsn();
        }
        if (opcode >= 178 && opcode <= 185) { // getstatic to invokeinterface
            return new MemberInsn();
        }
        if (opcode >= 153 && opcode <= 168 || opcode >= 198 && opcode <= 201) { // ifeq to jsr, ifnull to jsr_w
            return new BranchInsn();
        }
        return new Insn();
    }

    /**
     * Reads past the operands that no instruction class reads, so that decoding stays in step.
     */
    private static void skipOperands(ClassFileReader data, int opcode, boolean wide, int position) throws IOException {
        switch (opcode) {
            case 23: case 24: case 25: case 56: case 57: case 58: case 169: // float, double and reference locals, ret
                data.skipBytes(wide ? 2 : 1);
                break;
            case 187: case 189: case 192: case 193: // new, anewarray, checkcast, instanceof
                data.skipBytes(2);
                break;
            case 197: // multianewarray: a class and the dimensions
                data.skipBytes(3);
                break;
            case 186: // invokedynamic: a call site and two zero bytes
                data.skipBytes(4);
                break;
            case 170: // tableswitch
            case 171: // lookupswitch
                // pads to a multiple of four from the code's start, then the default offset
                data.skipBytes(3 - position % 4 + 4);
                if (opcode == 170) {
                    final int low = data.readInt();
                    data.skipBytes(4 * (data.readInt() - low + 1));
                } else {
                    data.skipBytes(8 * data.readInt());
                }
                break;
        }
    }
}
