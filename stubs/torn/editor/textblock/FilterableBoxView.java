/* Stand-in for torn.editor.textblock.FilterableBoxView of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.textblock;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SizeRequirements;
import javax.swing.text.BoxView;
import javax.swing.text.Element;

/**
 * The box of line views of a syntax document. Lines the component's TextBlockCollapser hides
 * (of collapsed blocks) get no height and are not painted.
 */
public class FilterableBoxView extends BoxView {
    public FilterableBoxView(Element element, int axis) {
        super(element, axis);
    }

    boolean isHidden(int index) {
        Container host = getContainer();
        Object collapser = host instanceof JComponent ? ((JComponent) host).getClientProperty(TextBlockCollapser.PROPERTY) : null;
        return collapser instanceof TextBlockCollapser && ((TextBlockCollapser) collapser).isLineHidden(index);
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        if (axis == getAxis()) {
            for (int i = 0; i < getViewCount(); i++) {
                if (isHidden(i)) {
                    r.preferred -= (int) getView(i).getPreferredSpan(axis);
                    r.minimum -= (int) getView(i).getMinimumSpan(axis);
                }
            }
        }
        return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        int y = 0;
        for (int i = 0; i < offsets.length; i++) {
            if (isHidden(i))
                spans[i] = 0;
            offsets[i] = y;
            y += spans[i];
        }
    }

    protected void paintChild(Graphics g, Rectangle alloc, int index) {
        if (!isHidden(index))
            super.paintChild(g, alloc, index);
    }
}
