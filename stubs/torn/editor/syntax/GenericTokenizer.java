/* Stand-in for torn.editor.syntax.GenericTokenizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.List;

/**
 * A tokenizer built from a definition (see GenericTokenizerFactory): words of keyword lists,
 * operators (longest first), spans from a start to an end string (comments, strings; a span may
 * go on over lines) and numbers get their styles; everything else, white space included, is text
 * of the default style (type 0). State: 0, or 1 + the index of the span the line ends inside.
 * Style names are interned, so they may be compared with ==.
 */
public class GenericTokenizer extends AbstractTokenizer {
    private final String[] names;
    private final boolean caseSensitive;
    private final List keywordLists = new ArrayList();   // Keywords
    private final List keywordTypes = new ArrayList();   // Integer
    private final List operators = new ArrayList();      // String, longest first
    private final List operatorTypes = new ArrayList();  // Integer
    private final List spans = new ArrayList();          // String[] {start, end}
    private final List spanTypes = new ArrayList();      // Integer
    private int numberType = -1;

    GenericTokenizer(String[] styleNames, boolean caseSensitive) {
        super(styleNames.length);
        this.names = styleNames;
        for (int i = 0; i < styleNames.length; i++)
            this.styleNames[i] = styleNames[i].intern();
        this.caseSensitive = caseSensitive;
    }

    int typeOf(String styleName) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(styleName))
                return i;
        throw new IllegalArgumentException("Undeclared style : " + styleName);
    }

    void addKeywords(String styleName, String[] words) {
        Keywords keywords = new Keywords(caseSensitive);
        for (int i = 0; i < words.length; i++)
            keywords.put(words[i]);
        keywordLists.add(keywords);
        keywordTypes.add(Integer.valueOf(typeOf(styleName)));
    }

    void addOperator(String styleName, String operator) {
        int at = 0;
        while (at < operators.size() && ((String) operators.get(at)).length() >= operator.length())
            at++;
        operators.add(at, operator);
        operatorTypes.add(at, Integer.valueOf(typeOf(styleName)));
    }

    void addSpan(String styleName, String start, String end) {
        spans.add(new String[] {start, end});
        spanTypes.add(Integer.valueOf(typeOf(styleName)));
    }

    void setNumberStyle(String styleName) {
        numberType = typeOf(styleName);
    }

    public int getMaxTokenType() {
        return styleNames.length - 1;
    }

    public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        int end = offset + count;
        int i = offset;
        int span = state > 0 && state <= spans.size() ? state - 1 : -1;
        int spanStart = offset;
        while (i < end) {
            if (span >= 0) {
                String close = ((String[]) spans.get(span))[1];
                int at = HTMLTokenizer.indexOf(text, i, end, close);
                i = at < 0 ? end : at + close.length();
                extendToken(i - spanStart, type(spanTypes, span));
                if (at >= 0)
                    span = -1;
                continue;
            }
            char c = text[i];
            int start = i;
            int opened = spanAt(text, i, end);
            if (opened >= 0) {
                span = opened;
                spanStart = i;
                i += ((String[]) spans.get(span))[0].length();
                if (i == end)
                    extendToken(i - spanStart, type(spanTypes, span));
            } else if (numberType >= 0 && Character.isDigit(c)) {
                while (i < end && (Character.isLetterOrDigit(text[i]) || text[i] == '.'))
                    i++;
                addToken(i - start, numberType);
            } else if (isWordChar(c)) {
                while (i < end && isWordChar(text[i]))
                    i++;
                int type = wordType(text, start, i - start);
                if (type == 0)
                    extendToken(i - start, 0);
                else
                    addToken(i - start, type);
            } else {
                int op = operatorAt(text, i, end);
                i += op >= 0 ? ((String) operators.get(op)).length() : 1;
                if (op >= 0)
                    addToken(i - start, type(operatorTypes, op));
                else
                    extendToken(1, 0);
            }
        }
        TokenSet tokens = getTokens();
        tokens.setEndState(span + 1);
        return tokens;
    }

    private static int type(List types, int index) {
        return ((Integer) types.get(index)).intValue();
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private int wordType(char[] text, int start, int length) {
        for (int k = 0; k < keywordLists.size(); k++)
            if (((Keywords) keywordLists.get(k)).isKeyword(text, start, length))
                return type(keywordTypes, k);
        return 0;
    }

    private int spanAt(char[] text, int i, int end) {
        for (int k = 0; k < spans.size(); k++)
            if (HTMLTokenizer.startsWith(text, i, end, ((String[]) spans.get(k))[0]))
                return k;
        return -1;
    }

    private int operatorAt(char[] text, int i, int end) {
        for (int k = 0; k < operators.size(); k++)
            if (HTMLTokenizer.startsWith(text, i, end, (String) operators.get(k)))
                return k;
        return -1;
    }
}
