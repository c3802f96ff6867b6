/* Stand-in for torn.editor.syntax.TokenStream of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokenizes the text of a reader line by line (each line with its '\n'); offsets count from the
 * start of the text.
 */
public class TokenStream {
    private final Tokenizer tokenizer;
    private final Reader reader;
    private char[] line = new char[256];
    private int lineLength;
    private int lineStart;
    private int state;
    private TokenSet tokens;
    private int index;
    private int tokenStart;
    private boolean eof;

    public TokenStream(Tokenizer tokenizer, Reader reader) {
        this.tokenizer = tokenizer;
        this.reader = reader;
    }

    /** The next token, or null at the end of the text. */
    public TokenInfo next() throws IOException {
        while (tokens == null || index >= tokens.size()) {
            if (!readLine())
                return null;
        }
        final int length = tokens.getTokenLength(index);
        final int start = tokenStart;
        final String style = tokenizer.getStyleName(tokens.getTokenType(index));
        final String text = new String(line, start - lineStart, length);
        index++;
        tokenStart += length;
        return new TokenInfo() {
            public String getTokenStyle() { return style; }
            public String getTokenText() { return text; }
            public int getTokenStartOffset() { return start; }
            public int getTokenLength() { return length; }
        };
    }

    private boolean readLine() throws IOException {
        if (eof)
            return false;
        lineStart += lineLength;
        lineLength = 0;
        int c;
        while ((c = reader.read()) != -1) {
            if (lineLength == line.length)
                line = java.util.Arrays.copyOf(line, lineLength * 2);
            line[lineLength++] = (char) c;
            if (c == '\n')
                break;
        }
        if (c == -1)
            eof = true;
        if (lineLength == 0)
            return false;
        tokens = tokenizer.tokenizeLine(state, line, 0, lineLength);
        state = tokens.getEndState(state);
        index = 0;
        tokenStart = lineStart;
        return true;
    }
}
