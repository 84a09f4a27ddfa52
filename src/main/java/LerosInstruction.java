/**
 * One line of the Leros listing: a comment, an instruction or a label.
 */
public final class LerosInstruction {
    /**
     * A comment, kind 0.
     */
    LerosInstruction(String comment, byte kind) {
        this.text = comment;
        this.kind = kind;
    }

    /**
     * An instruction; text is its bare text, which the store/load check compares.
     */
    LerosInstruction(String text, String inlineComment) {
        this.text = text;
        this.inlineComment = inlineComment;
        this.kind = INSTRUCTION;
    }

    LerosInstruction(int label) {
        this(labelName(label));
    }

    LerosInstruction(String label) {
        this.text = label;
        this.kind = LABEL;
    }

    static String labelName(int label) {
        return "L" + label;
    }

    @Override
    public String toString() {
        switch (kind) {
            case INSTRUCTION:
                if (inlineComment == null || inlineComment.length() == 0) {
                    return "\t" + text;
                }
                return "\t" + text + "\t// " + inlineComment;
            case LABEL:
                return text + ":";
        }
        return "// " + text;
    }

    private static final byte INSTRUCTION = 1;
    private static final byte LABEL = 2;

    final String text;
    private String inlineComment;
    private final byte kind;
}
