/* Stand-in for torn.editor.transform.TextTransform of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Changes a fragment of a document; returns the changed text's fragment (or null). */
public interface TextTransform {
    Fragment transformText(Document document, Fragment fragment) throws BadLocationException;
}
