/* Stand-in for torn.editor.syntax.HTMLTokenizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/**
 * Tokenizes HTML markup: tag markers ("&lt;", "&lt;/", "&gt;", "/&gt;"), tag and attribute names,
 * "=", attribute values, comments, entities and character references; the rest is NormalText.
 * With CSS support the content of a style element goes to the CSS tokenizer, whose types follow
 * the HTML ones.
 * <p>
 * State: bits 0-2 where the scan is (text, inside a tag, in a double- or single-quoted value, in
 * a comment, in style content), bit 3 set inside a style start tag, bits 4-7 the CSS state.
 */
public class HTMLTokenizer extends AbstractTokenizer {
    private static final int NORMAL = 0, TAG_MARKER = 1, TAG_NAME = 2, ATTRIBUTE_NAME = 3,
            ATTRIBUTE_EQUALS = 4, ATTRIBUTE_VALUE = 5, COMMENT = 6, ENTITY = 7, CHARACTER_REFERENCE = 8;
    private static final int MAX_HTML_TYPE = CHARACTER_REFERENCE;
    private static final int TEXT = 0, TAG = 1, DQ_VALUE = 2, SQ_VALUE = 3, IN_COMMENT = 4, STYLE_CONTENT = 5;
    private static final int STYLE_TAG = 8;

    private final Tokenizer css;

    public HTMLTokenizer() {
        this(null);
    }

    private HTMLTokenizer(Tokenizer css) {
        super(MAX_HTML_TYPE + 1);
        String[] names = {"NormalText", "TagMarker", "TagName", "AttributeName", "AttributeEquals",
                "AttributeValue", "Comment", "Entity", "CharacterReference"};
        System.arraycopy(names, 0, styleNames, 0, names.length);
        this.css = css;
    }

    /** A tokenizer like html (an HTMLTokenizer) that also highlights style elements with css. */
    public static Tokenizer addCSSSupport(Tokenizer html, Tokenizer css) {
        if (!(html instanceof HTMLTokenizer))
            throw new IllegalArgumentException("Not an HTML tokenizer : " + html);
        return new HTMLTokenizer(css);
    }

    public String getStyleName(int tokenType) {
        if (tokenType > MAX_HTML_TYPE && css != null)
            return css.getStyleName(tokenType - MAX_HTML_TYPE - 1);
        return super.getStyleName(tokenType);
    }

    public int getMaxTokenType() {
        return css == null ? MAX_HTML_TYPE : MAX_HTML_TYPE + 1 + css.getMaxTokenType();
    }

    public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        int where = state & 7;
        boolean styleTag = (state & STYLE_TAG) != 0;
        int cssState = (state >>> 4) & 0xf;
        int end = offset + count;
        int i = offset;
        while (i < end) {
            char c = text[i];
            int start = i;
            switch (where) {
            case TEXT:
                if (startsWith(text, i, end, "<!--")) {
                    where = IN_COMMENT;
                    extendToken(4, COMMENT);
                    i += 4;
                } else if (c == '<' && i + 1 < end && isTagStart(text[i + 1])) {
                    boolean close = text[i + 1] == '/';
                    i += close ? 2 : 1;
                    addToken(i - start, TAG_MARKER);
                    int nameStart = i;
                    while (i < end && isNameChar(text[i]))
                        i++;
                    addToken(i - nameStart, TAG_NAME);
                    styleTag = !close && css != null && new String(text, nameStart, i - nameStart).equalsIgnoreCase("style");
                    where = TAG;
                } else if (c == '&' && i + 1 < end && (text[i + 1] == '#' || Character.isLetter(text[i + 1]))) {
                    boolean reference = text[i + 1] == '#';
                    i += 2;
                    while (i < end && (Character.isLetterOrDigit(text[i])))
                        i++;
                    if (i < end && text[i] == ';')
                        i++;
                    addToken(i - start, reference ? CHARACTER_REFERENCE : ENTITY);
                } else {
                    extendToken(1, NORMAL);
                    i++;
                }
                break;
            case TAG:
                if (c == '>' || (c == '/' && i + 1 < end && text[i + 1] == '>')) {
                    i += c == '>' ? 1 : 2;
                    addToken(i - start, TAG_MARKER);
                    where = styleTag && c == '>' ? STYLE_CONTENT : TEXT;
                    styleTag = false;
                    cssState = 0;
                } else if (c == '=') {
                    addToken(1, ATTRIBUTE_EQUALS);
                    i++;
                    if (i < end && " \t\r\n\"'>".indexOf(text[i]) < 0) {
                        int valueStart = i;
                        while (i < end && " \t\r\n>".indexOf(text[i]) < 0)
                            i++;
                        addToken(i - valueStart, ATTRIBUTE_VALUE);
                    }
                } else if (c == '"' || c == '\'') {
                    where = c == '"' ? DQ_VALUE : SQ_VALUE;
                    extendToken(1, ATTRIBUTE_VALUE);
                    i++;
                } else if (Character.isWhitespace(c) || c == '/') {
                    extendToken(1, NORMAL);
                    i++;
                } else {
                    while (i < end && " \t\r\n=>\"'/".indexOf(text[i]) < 0)
                        i++;
                    addToken(i - start, ATTRIBUTE_NAME);
                }
                break;
            case DQ_VALUE:
            case SQ_VALUE:
                int quote = indexOf(text, i, end, where == DQ_VALUE ? "\"" : "'");
                i = quote < 0 ? end : quote + 1;
                extendToken(i - start, ATTRIBUTE_VALUE);
                if (quote >= 0)
                    where = TAG;
                break;
            case IN_COMMENT:
                int close = indexOf(text, i, end, "-->");
                i = close < 0 ? end : close + 3;
                extendToken(i - start, COMMENT);
                if (close >= 0)
                    where = TEXT;
                break;
            default: // STYLE_CONTENT
                int styleEnd = indexOfIgnoreCase(text, i, end, "</style");
                int stop = styleEnd < 0 ? end : styleEnd;
                if (stop > i) {
                    TokenSet cssTokens = css.tokenizeLine(cssState, text, i, stop - i);
                    for (int j = 0; j < cssTokens.size(); j++)
                        extendToken(cssTokens.getTokenLength(j), MAX_HTML_TYPE + 1 + cssTokens.getTokenType(j));
                    cssState = cssTokens.getEndState(cssState) & 0xf;
                }
                i = stop;
                if (styleEnd >= 0)
                    where = TEXT;
                break;
            }
        }
        TokenSet tokens = getTokens();
        tokens.setEndState(where | (styleTag ? STYLE_TAG : 0) | (cssState << 4));
        return tokens;
    }

    private static boolean isTagStart(char c) {
        return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == ':' || c == '_' || c == '.' || c == '!' || c == '?';
    }

    static boolean startsWith(char[] text, int i, int end, String s) {
        if (end - i < s.length())
            return false;
        for (int k = 0; k < s.length(); k++)
            if (text[i + k] != s.charAt(k))
                return false;
        return true;
    }

    static int indexOf(char[] text, int from, int end, String s) {
        for (int i = from; i <= end - s.length(); i++)
            if (startsWith(text, i, end, s))
                return i;
        return -1;
    }

    private static int indexOfIgnoreCase(char[] text, int from, int end, String s) {
        for (int i = from; i <= end - s.length(); i++)
            if (new String(text, i, s.length()).equalsIgnoreCase(s))
                return i;
        return -1;
    }
}
