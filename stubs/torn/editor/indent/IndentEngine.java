/* Stand-in for torn.editor.indent.IndentEngine of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.indent;

import javax.swing.text.Document;

/** Decides how a new line is indented. */
public interface IndentEngine {
    /** The white space to start the new line with when a line is broken at offset. */
    String getIndentation(Document document, int offset);
}
