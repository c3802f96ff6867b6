/* Stand-in for torn.editor.syntax.Tokenizer of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.syntax;

/**
 * Splits text into tokens one line at a time. A line is tokenized from the state the previous
 * line ended in (0 for the first line); the returned set tells the state the next line starts in.
 * Token types run from 0 to getMaxTokenType() and each names a style.
 */
public interface Tokenizer {
    TokenSet tokenizeLine(int state, char[] text, int offset, int count);

    String getStyleName(int tokenType);

    int getMaxTokenType();
}
