/* Stand-in for torn.editor.textblock.FilterableBoxView of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.textblock;

import javax.swing.text.BoxView;
import javax.swing.text.Element;

/**
 * The box of line views of a syntax document. Hiding the lines of collapsed text blocks belongs
 * to text block collapsing; until that is brought in every line is shown.
 */
public class FilterableBoxView extends BoxView {
    public FilterableBoxView(Element element, int axis) {
        super(element, axis);
    }
}
