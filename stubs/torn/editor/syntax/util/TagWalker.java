/* Stand-in for torn.editor.syntax.util.TagWalker of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 * Walks over the tags of a syntax document, read from its tokens: a tag begins with the
 * TagMarker "&lt;" or "&lt;/" and its TagName, and ends after the TagMarker "&gt;" or "/&gt;"
 * (an unfinished tag ends after its name).
 */
public class TagWalker {
    private final SyntaxDocument document;
    private TagInfo current;

    TagWalker(SyntaxDocument document, TagInfo current) {
        this.document = document;
        this.current = current;
    }

    /** The tag the walker stands on, or null. */
    public TagInfo current() {
        return current;
    }

    /** Moves to the next tag; null (and the walker stays) when there is none. */
    public TagInfo next() {
        if (current == null)
            return null;
        TokenWalker token = document.getTokenWalkerForPosition(current.getTagEndOffset());
        if (token.getTokenStartOffset() < current.getTagEndOffset() && !token.next())
            return null;
        do {
            if (isStartMarker(token)) {
                TagInfo tag = parse(document, token);
                if (tag != null)
                    return current = tag;
            }
        } while (token.next());
        return null;
    }

    /** Moves to the previous tag; null (and the walker stays) when there is none. */
    public TagInfo previous() {
        if (current == null)
            return null;
        TokenWalker token = document.getTokenWalkerForPosition(current.getTagStartOffset());
        while (token.previous()) {
            if (isStartMarker(token)) {
                TagInfo tag = parse(document, document.getTokenWalkerForPosition(token.getTokenStartOffset()));
                if (tag != null)
                    return current = tag;
            }
        }
        return null;
    }

    static boolean isStartMarker(TokenWalker token) {
        if (token.getTokenStyle() != "TagMarker")
            return false;
        String text = token.getTokenText();
        return text.equals("<") || text.equals("</");
    }

    static boolean isEndMarker(TokenWalker token) {
        if (token.getTokenStyle() != "TagMarker")
            return false;
        String text = token.getTokenText();
        return text.equals(">") || text.equals("/>");
    }

    /** The tag whose start marker the token stands on (the token is moved), or null. */
    static TagInfo parse(SyntaxDocument document, TokenWalker token) {
        int start = token.getTokenStartOffset();
        boolean close = token.getTokenText().equals("</");
        if (!token.next() || token.getTokenStyle() != "TagName" || token.getTokenLength() == 0)
            return null;
        String name = token.getTokenText();
        int end = token.getTokenStartOffset() + token.getTokenLength();
        while (token.next() && !isStartMarker(token)) {
            if (isEndMarker(token)) {
                end = token.getTokenStartOffset() + token.getTokenLength();
                int type = close ? TagInfo.CLOSE_TAG : token.getTokenText().equals("/>") ? TagInfo.EMPTY_TAG : TagInfo.OPEN_TAG;
                return new TagInfo(type, name, start, end);
            }
        }
        return new TagInfo(close ? TagInfo.CLOSE_TAG : TagInfo.OPEN_TAG, name, start, end);
    }
}
