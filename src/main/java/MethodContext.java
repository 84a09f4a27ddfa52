/**
 * The operand stack depth as LerosAsmEmitter counts it: two a entry, so the first entry is pushed
 * to r71 and the next to r73.
 */
public final class MethodContext {
    public int getDepth() {
        return depth;
    }

    /**
     * Pushes one entry. Every entry takes two registers, whatever its type (a newarray type code)
     * or width.
     */
    public void push(int type, boolean wide) {
        depth += 2;
    }

    /**
     * true drops the topmost entry.
     */
    public void pop(boolean drop) {
        if (drop) {
            depth -= 2;
        }
    }

    private int depth;
}
