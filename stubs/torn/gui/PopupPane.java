/* Stand-in for torn.gui.PopupPane of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A component shown in a popup over its invoker; it goes away when the user clicks elsewhere
 * or presses Escape.
 */
public class PopupPane {
    private final Component invoker;
    private final JPopupMenu popup = new JPopupMenu();
    private boolean focusOnShow = true;

    public PopupPane(Component invoker, Component content) {
        this.invoker = invoker;
        popup.setLayout(new BorderLayout());
        popup.add(content, BorderLayout.CENTER);
        popup.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup.setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /** Whether the popup takes the keyboard focus when shown. */
    public void setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
        popup.setFocusable(focusOnShow);
    }

    /** Shows the popup with its top left corner at the point of the screen. */
    public void show(Point screenLocation) {
        Point p = new Point(screenLocation);
        SwingUtilities.convertPointFromScreen(p, invoker);
        popup.show(invoker, p.x, p.y);
        if (focusOnShow)
            popup.requestFocus();
    }
}
