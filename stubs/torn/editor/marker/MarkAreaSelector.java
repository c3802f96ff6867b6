/* Stand-in for torn.editor.marker.MarkAreaSelector of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Tells what text belongs with the text at an offset (its bracket, its closing tag...), or null. */
public interface MarkAreaSelector {
    Fragment getFragmentToMark(Document document, int offset);
}
