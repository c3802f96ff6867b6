/*
 * Runs a Swing action when a component receives a left-button double click, but only while that
 * action is enabled.
 */
package designer.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

class ActionDoubleClickAdapter extends MouseAdapter {
    private final Action action;

    ActionDoubleClickAdapter(Action action) {
        this.action = action;
    }

    public void mouseClicked(MouseEvent e) {
        // Only an exact count of two fires, so a triple click does nothing. The action receives a
        // null event.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && action.isEnabled())
            action.actionPerformed(null);
    }
}
