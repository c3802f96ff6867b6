/* Stand-in for torn.editor.autotext.AutoTextGenerator of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.autotext;

import javax.swing.text.Document;

/** Tells the text to insert by itself at a position of a document, or null. */
public interface AutoTextGenerator {
    String getAutoText(Document document, int position);
}
