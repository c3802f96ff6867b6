/* Stand-in for torn.editor.syntax.TokenWalker of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

import javax.swing.text.Segment;

/**
 * A token of a document that moves to the next or previous token, across lines. A move that
 * would leave the document returns false and stays.
 */
public interface TokenWalker extends TokenInfo {
    boolean next();

    boolean previous();

    /** Points the segment at the token's text and returns it. */
    Segment getTokenText(Segment segment);
}
