/* Stand-in for torn.gui.DottedBar of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/** A horizontal dotted line of the given thickness, stretching over the width it gets. */
public class DottedBar extends JComponent {
    private final int thickness;
    private final Insets margin;

    public DottedBar(int thickness, Insets margin) {
        this.thickness = thickness;
        this.margin = margin;
    }

    public Dimension getPreferredSize() {
        return new Dimension(margin.left + margin.right + 8, margin.top + margin.bottom + thickness);
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getForeground());
        int y = (getHeight() - thickness) / 2;
        for (int x = margin.left; x < getWidth() - margin.right; x += 2 * thickness)
            g.fillRect(x, y, thickness, thickness);
    }
}
