/* Stand-in for torn.editor.syntax.TokenSet of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.syntax;

/**
 * The tokens of one line (or piece of a line) in order: a length and a type each, covering the
 * text without gaps.
 */
public class TokenSet {
    private int[] lengths = new int[8];
    private int[] types = new int[8];
    private int size;
    private int endState;
    private boolean endStateSet;

    /** Adds a token (none for a length of 0). */
    public void add(int length, int type) {
        if (length <= 0)
            return;
        if (size == lengths.length) {
            lengths = java.util.Arrays.copyOf(lengths, size * 2);
            types = java.util.Arrays.copyOf(types, size * 2);
        }
        lengths[size] = length;
        types[size++] = type;
    }

    /** Adds the text to the last token if that is of the same type, else adds a token. */
    public void extend(int length, int type) {
        if (size > 0 && types[size - 1] == type && length > 0)
            lengths[size - 1] += length;
        else
            add(length, type);
    }

    public int size() {
        return size;
    }

    public int getTokenLength(int index) {
        return lengths[index];
    }

    public int getTokenType(int index) {
        return types[index];
    }

    public void setEndState(int state) {
        endState = state;
        endStateSet = true;
    }

    /**
     * The state the next line starts in: the one set, else the type of the last token (a
     * tokenizer whose states are its token types), else, for no tokens, the start state.
     */
    public int getEndState(int startState) {
        if (endStateSet)
            return endState;
        return size > 0 ? types[size - 1] : startState;
    }
}
