/* Stand-in for torn.editor.syntax.util.TagParser of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/** Finds markup tags in a syntax document and pairs opening with closing tags. */
public class TagParser {
    /** A walker standing on the tag that holds offset (its current() is null when none does). */
    public static TagWalker getTagWalkerForPosition(SyntaxDocument document, int offset) {
        TokenWalker token = document.getTokenWalkerForPosition(offset);
        TagInfo tag = null;
        do {
            if (TagWalker.isStartMarker(token)) {
                tag = TagWalker.parse(document, document.getTokenWalkerForPosition(token.getTokenStartOffset()));
                break;
            }
            if (TagWalker.isEndMarker(token) && token.getTokenStartOffset() + token.getTokenLength() <= offset)
                break;
        } while (token.previous());
        if (tag != null && (offset < tag.getTagStartOffset() || offset >= tag.getTagEndOffset()))
            tag = null;
        return new TagWalker(document, tag);
    }

    /**
     * The closing tag of the walker's opening tag (looking forward) or the opening tag of its
     * closing tag (looking back), over nested tags of the same name (names compared ignoring
     * case); null when there is none. The walker is moved.
     */
    public static TagInfo findComplementaryTag(TagWalker walker) {
        TagInfo tag = walker.current();
        if (tag == null || tag.getTagType() == TagInfo.EMPTY_TAG)
            return null;
        boolean forward = tag.getTagType() == TagInfo.OPEN_TAG;
        int depth = 0;
        TagInfo other;
        while ((other = forward ? walker.next() : walker.previous()) != null) {
            if (!other.getTagName().equalsIgnoreCase(tag.getTagName()) || other.getTagType() == TagInfo.EMPTY_TAG)
                continue;
            if (other.getTagType() == tag.getTagType())
                depth++;
            else if (depth-- == 0)
                return other;
        }
        return null;
    }
}
