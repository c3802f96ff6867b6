/* Stand-in for torn.editor.syntax.util.TagInfo of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax.util;

/** One markup tag of a syntax document: its kind, name and extent (from "<" to past ">"). */
public class TagInfo {
    public static final int OPEN_TAG = 1, CLOSE_TAG = 2, EMPTY_TAG = 3;

    private final int tagType;
    private final String tagName;
    private final int startOffset, endOffset;

    public TagInfo(int tagType, String tagName, int startOffset, int endOffset) {
        this.tagType = tagType;
        this.tagName = tagName;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /** OPEN_TAG ("&lt;a ...&gt;"), CLOSE_TAG ("&lt;/a&gt;") or EMPTY_TAG ("&lt;a/&gt;"). */
    public int getTagType() {
        return tagType;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagStartOffset() {
        return startOffset;
    }

    public int getTagEndOffset() {
        return endOffset;
    }
}
