/* Stand-in for torn.editor.common.Fragment of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.common;

/** A piece of text given by its start offset and length. */
public class Fragment {
    private final int startOffset;
    private final int length;

    public Fragment(int startOffset, int length) {
        this.startOffset = startOffset;
        this.length = length;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return startOffset + length;
    }

    public int getLength() {
        return length;
    }

    public String toString() {
        return "[" + startOffset + ", " + getEndOffset() + ")";
    }
}
