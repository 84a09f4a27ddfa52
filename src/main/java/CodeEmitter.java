import java.util.Arrays;

/**
 * Takes what PeepholeOptimizer matched and writes it through LerosAsmEmitter, the only back end.
 * A match that Leros has no code for becomes a TODO line naming it and its operands.
 */
public final class CodeEmitter {
    void emitCompareBranch(int slotOffset, int value, int opcode, int label, MethodContext methodContext) {
        LerosAsmEmitter.emitPeephole(slotOffset, value, opcode, label);
    }

    void emitStoreLocalConst(int value, int slotOffset) {
        LerosAsmEmitter.emitIconstIstore(value, slotOffset);
    }

    /**
     * imul doubles the topmost entry in place, so the stack keeps its depth; the constant was never
     * pushed.
     */
    void emitMulByConstant(int value, int opcode, MethodContext methodContext) {
        if (opcode == 104) { // imul
            LerosAsmEmitter.emitIshiftMul(value, methodContext.getDepth());
        } else {
            LerosAsmEmitter.addTodo("emitMulByConstant " + value + " " + opcode);
        }
    }

    /**
     * iadd then a store: the sum replaces the lower entry, and the store takes it from there.
     */
    void emitOpWithConstant(int opcode, int slotOffset, MethodContext methodContext) {
        final int top = methodContext.getDepth();
        LerosAsmEmitter.emitIadd(top);
        LerosAsmEmitter.emitIstore(top - 2, slotOffset);
        methodContext.pop(true);
        methodContext.pop(true);
    }

    void emitShiftByConstant(int value, int opcode, MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitShiftByConstant " + value + " " + opcode);
    }

    void emitRedundantLoadStore(int offset, MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitRedundantLoadStore " + offset);
    }

    void emitAndMaskBranch(int mask, int localOffset, int resultOffset) {
        LerosAsmEmitter.addTodo("emitAndMaskBranch " + mask + " " + localOffset + " " + resultOffset);
    }

    void emitLongMask(int value, int opcode, int offset, MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitLongMask " + value + " " + opcode + " " + offset);
    }

    void emitLongCompareBranch(int value, int opcode, int label, int offset, MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitLongCompareBranch " + value + " " + opcode + " " + LerosInstruction.labelName(label) + " " + offset);
    }

    void emitArrayInit(byte arrayType, int values[], MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitArrayInit " + arrayType + " " + Arrays.toString(values));
    }

    void emitPortIoCall(int constantArgs[], int offsetArgs[], String methodName, MethodContext methodContext, ClassInfo classInfo) {
        LerosAsmEmitter.addTodo("emitPortIoCall " + methodName + " " + Arrays.toString(constantArgs) + " " + Arrays.toString(offsetArgs));
    }

    void emitInlineAsm(int hash) {
        LerosAsmEmitter.addTodo("emitInlineAsm " + hash);
    }

    void emitNativeCall(String owner, String name, int args[], MethodContext methodContext) {
        LerosAsmEmitter.addTodo("emitNativeCall " + owner + "." + name + " " + Arrays.toString(args));
    }
}
