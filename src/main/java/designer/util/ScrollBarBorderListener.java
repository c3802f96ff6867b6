/*
 * Keeps a scroll pane borderless while neither scroll bar is showing. It switches to a black line
 * border once either bar appears, checking again on every resize.
 */
package designer.util;

import designer.gui.Borders;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

class ScrollBarBorderListener extends ComponentAdapter {
    private final JScrollPane scroll;

    ScrollBarBorderListener(JScrollPane scroll) {
        this.scroll = scroll;
    }

    public void componentResized(ComponentEvent evt) {

        boolean hasBar = scroll.getHorizontalScrollBar().isShowing()
                || scroll.getVerticalScrollBar().isShowing();

        Border border = hasBar ? Borders.blackLine : Borders.empty;
        // The border is set only when it actually changes, which avoids needless border updates on
        // each resize.
        if (scroll.getBorder() != border)
            scroll.setBorder(border);
    }
}
