/* Stand-in for torn.editor.syntax.TextConversion of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/**
 * How a style shows its text (the document keeps it as typed): the value of a style's
 * "TextConversion" attribute. It changes characters one for one, so offsets stay valid.
 */
public interface TextConversion {
    char convert(char c);
}
