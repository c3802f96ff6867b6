/* Stand-in for torn.editor.syntax.CSSTokenizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/**
 * Tokenizes a style sheet: selectors, property names and values, comments; braces, ':' and ';'
 * and white space between are NormalText. State: 0 selector, 1 property name, 2 property value;
 * 3 more inside a comment.
 */
public class CSSTokenizer extends AbstractTokenizer {
    private static final int NORMAL = 0, SELECTOR = 1, PROPERTY_NAME = 2, PROPERTY_VALUE = 3, COMMENT = 4;
    private static final int IN_SELECTOR = 0, IN_NAME = 1, IN_VALUE = 2, IN_COMMENT = 3;

    public CSSTokenizer() {
        super(COMMENT + 1);
        String[] names = {"NormalText", "Selector", "PropertyName", "PropertyValue", "Comment"};
        System.arraycopy(names, 0, styleNames, 0, names.length);
    }

    public int getMaxTokenType() {
        return COMMENT;
    }

    public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        int where = state % IN_COMMENT;
        boolean comment = state >= IN_COMMENT;
        int end = offset + count;
        int i = offset;
        while (i < end) {
            char c = text[i];
            if (comment) {
                int close = HTMLTokenizer.indexOf(text, i, end, "*/");
                int stop = close < 0 ? end : close + 2;
                extendToken(stop - i, COMMENT);
                i = stop;
                comment = close < 0;
            } else if (HTMLTokenizer.startsWith(text, i, end, "/*")) {
                extendToken(2, COMMENT);
                i += 2;
                comment = true;
            } else if (c == '{' || c == '}' || Character.isWhitespace(c) || (where == IN_NAME && c == ';')) {
                if (c == '{')
                    where = IN_NAME;
                else if (c == '}')
                    where = IN_SELECTOR;
                extendToken(1, NORMAL);
                i++;
            } else if (where == IN_NAME && c == ':') {
                where = IN_VALUE;
                extendToken(1, NORMAL);
                i++;
            } else if (where == IN_VALUE && c == ';') {
                where = IN_NAME;
                extendToken(1, NORMAL);
                i++;
            } else {
                extendToken(1, where == IN_SELECTOR ? SELECTOR : where == IN_NAME ? PROPERTY_NAME : PROPERTY_VALUE);
                i++;
            }
        }
        TokenSet tokens = getTokens();
        tokens.setEndState(where + (comment ? IN_COMMENT : 0));
        return tokens;
    }
}
