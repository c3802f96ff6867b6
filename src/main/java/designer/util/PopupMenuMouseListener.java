/*
 * Opens a popup menu where the right mouse button is released over an enabled component. The menu
 * is built by the Factory on first use and then kept, so every later popup shows that same
 * instance.
 */
package designer.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.dynamic.Factory;

class PopupMenuMouseListener extends MouseAdapter {
    private final Component component;
    private final Factory popupFactory;
    /**
     * Null until the first popup. Setting it back to null makes the next popup build a fresh menu.
     */
    JPopupMenu popupMenu;

    PopupMenuMouseListener(Component component, Factory factory) {
        this.component = component;
        popupFactory = factory;
        popupMenu = null;
    }

    public void mouseReleased(MouseEvent ev) {
        // The contains check ignores a right-button drag that is released outside the component.
        if (component.isEnabled()
                && SwingUtilities.isRightMouseButton(ev)
                && component.contains(ev.getPoint())) {
            showPopupMenu(ev.getPoint());
        }
    }

    void showPopupMenu(Point pt) {
        if (popupMenu == null)
            popupMenu = (JPopupMenu) popupFactory.createObject();
        popupMenu.show(component, pt.x, pt.y);
    }
}
