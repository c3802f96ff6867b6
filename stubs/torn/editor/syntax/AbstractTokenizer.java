/* Stand-in for torn.editor.syntax.AbstractTokenizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/**
 * Base of tokenizers that collect the tokens of a line with addToken and hand them out with
 * getTokens. styleNames[type] names the style of each token type.
 */
public abstract class AbstractTokenizer implements Tokenizer {
    protected final String[] styleNames;
    private TokenSet tokens = new TokenSet();

    protected AbstractTokenizer(int tokenTypeCount) {
        styleNames = new String[tokenTypeCount];
    }

    protected void addToken(int length, int tokenType) {
        tokens.add(length, tokenType);
    }

    /** Adds the text to the last token if that is of the same type (runs of plain text). */
    protected void extendToken(int length, int tokenType) {
        tokens.extend(length, tokenType);
    }

    /** The tokens added since the last call; collecting starts again. */
    protected TokenSet getTokens() {
        TokenSet result = tokens;
        tokens = new TokenSet();
        return result;
    }

    public String getStyleName(int tokenType) {
        return tokenType >= 0 && tokenType < styleNames.length ? styleNames[tokenType] : null;
    }
}
