/*
 * Calls a plain ActionListener on a left-button double click, with a null event and with no
 * enabled state to check.
 */
package designer.util;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ListenerDoubleClickAdapter extends MouseAdapter {
    private final ActionListener listener;

    ListenerDoubleClickAdapter(ActionListener listener) {
        this.listener = listener;
    }

    public void mouseClicked(MouseEvent e) {
        // Unlike ActionDoubleClickAdapter, a count of two or more fires, so every click after the
        // second in a quick series fires again.
        if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e)) {
            listener.actionPerformed(null);
        }
    }
}
