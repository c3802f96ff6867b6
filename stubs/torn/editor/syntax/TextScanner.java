/* Stand-in for torn.editor.syntax.TextScanner of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/** Reads a piece of a char array with look-ahead; positions count from the start of the piece. */
public class TextScanner {
    private final char[] text;
    private final int offset;
    private final int count;
    private int pos;

    public TextScanner(char[] text, int offset, int count) {
        this.text = text;
        this.offset = offset;
        this.count = count;
    }

    /** The character i places ahead of the position, or -1 past the end. */
    public int LA(int i) {
        int p = pos + i;
        return p >= 0 && p < count ? text[offset + p] : -1;
    }

    /** Moves ahead n characters, stopping at the end. */
    public void skip(int n) {
        pos = Math.min(count, pos + n);
    }

    public int pos() {
        return pos;
    }
}
