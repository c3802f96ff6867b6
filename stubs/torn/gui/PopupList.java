/* Stand-in for torn.gui.PopupList of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** A list shown in a popup below its owner; it goes away on hide() or a click elsewhere. */
public class PopupList {
    private final Component owner;
    private final JList list;
    private final JPopupMenu popup = new JPopupMenu();

    public PopupList(Component owner, JList list) {
        this.owner = owner;
        this.list = list;
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(null);
        popup.add(scroll);
    }

    /** Shows the list, with no item selected, at the point of the screen. */
    public void show(int x, int y) {
        list.clearSelection();
        Point p = new Point(x, y);
        SwingUtilities.convertPointFromScreen(p, owner);
        popup.pack();
        popup.show(owner, p.x, p.y);
    }

    public void hide() {
        popup.setVisible(false);
    }
}
