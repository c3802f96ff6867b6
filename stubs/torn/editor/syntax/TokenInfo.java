/* Stand-in for torn.editor.syntax.TokenInfo of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.syntax;

/**
 * One token of a text. The style is the tokenizer's style name, the interned constant, so it may
 * be compared with ==.
 */
public interface TokenInfo {
    String getTokenStyle();

    String getTokenText();

    int getTokenStartOffset();

    int getTokenLength();
}
