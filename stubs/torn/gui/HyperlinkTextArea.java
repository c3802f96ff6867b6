/* Stand-in for torn.gui.HyperlinkTextArea of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;

/**
 * A text area whose whole text acts as a hyperlink: the hand cursor shows over it, the text is
 * underlined while the mouse is over it, and a click fires an ActionEvent to the action
 * listeners.
 */
public class HyperlinkTextArea extends JTextArea {
    private final EventListenerList actionListeners = new EventListenerList();
    private boolean mouseOver = false;

    public HyperlinkTextArea() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                mouseOver = true;
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                mouseOver = false;
                repaint();
            }

            public void mouseClicked(MouseEvent e) {
                if (isEnabled())
                    fireActionPerformed();
            }
        };
        addMouseListener(mouse);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        ActionListener[] listeners = (ActionListener[])actionListeners.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++)
            listeners[i].actionPerformed(e);
    }

    public Font getFont() {
        Font font = super.getFont();
        if (!mouseOver || font == null)
            return font;
        Map attributes = font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return font.deriveFont(attributes);
    }
}
