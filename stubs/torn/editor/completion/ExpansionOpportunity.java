/* Stand-in for torn.editor.completion.ExpansionOpportunity of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

/** One text the code completion offers: shown by its caption and icon, put in by expand. */
public interface ExpansionOpportunity {
    String getCaption();

    Icon getIcon();

    /** Puts the text in; returns the offset where the caret goes (after the text). */
    int expand() throws BadLocationException;
}
