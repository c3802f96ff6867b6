/* Stand-in for torn.editor.marker.Marker of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.marker;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import torn.editor.gutter.Gutter;
import torn.editor.common.Fragment;

/**
 * Marks what belongs with the text at the caret: the selector is asked at the caret and, when it
 * has nothing there, just before it. The mark is painted by the mark painter (none: not painted)
 * and shown in the gutter as a bracket from the caret's line to the mark's line. Listeners hear
 * each change of the mark.
 */
public class Marker implements CaretListener, PropertyChangeListener {
    private final MarkAreaSelector selector;
    private final EventListenerList listeners = new EventListenerList();
    private DefaultMarkPainter markPainter;
    private JTextComponent textComponent;
    private Fragment mark;
    private int markedFrom;
    private Object highlight;
    private boolean pending;
    private JComponent gutterComponent;

    public Marker(MarkAreaSelector selector) {
        this.selector = selector;
    }

    public void setMarkPainter(DefaultMarkPainter markPainter) {
        this.markPainter = markPainter;
        showMark();
    }

    public void install(JTextComponent component) {
        textComponent = component;
        component.addCaretListener(this);
        component.addPropertyChangeListener("highlighter", this);
        update();
    }

    public void uninstall(JTextComponent component) {
        component.removeCaretListener(this);
        component.removePropertyChangeListener("highlighter", this);
        mark = null;
        showMark();
        textComponent = null;
    }

    /** The marked text, or null. */
    public Fragment getMark() {
        return mark;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    /** The mark is looked for once the edit or move that moved the caret is over. */
    public void caretUpdate(CaretEvent e) {
        if (pending)
            return;
        pending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pending = false;
                if (textComponent != null)
                    update();
            }
        });
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (highlight != null && e.getOldValue() != null)
            ((Highlighter) e.getOldValue()).removeHighlight(highlight);
        highlight = null;
        showMark();
    }

    private void update() {
        Document document = textComponent.getDocument();
        int dot = textComponent.getCaretPosition();
        Fragment found = selector.getFragmentToMark(document, dot);
        markedFrom = dot;
        if (found == null && dot > 0) {
            found = selector.getFragmentToMark(document, dot - 1);
            markedFrom = dot - 1;
        }
        mark = found;
        showMark();
        ChangeEvent event = new ChangeEvent(this);
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 1; i >= 0; i -= 2)
            ((ChangeListener) list[i]).stateChanged(event);
    }

    private void showMark() {
        if (textComponent == null)
            return;
        Highlighter highlighter = textComponent.getHighlighter();
        if (highlight != null && highlighter != null)
            highlighter.removeHighlight(highlight);
        highlight = null;
        if (mark != null && markPainter != null && highlighter != null) {
            try {
                highlight = highlighter.addHighlight(mark.getStartOffset(), mark.getEndOffset(), markPainter);
            } catch (BadLocationException e) {
                // the mark is out of the text; it is dropped
            }
        }
        if (gutterComponent != null)
            gutterComponent.repaint();
    }

    /** A gutter part drawing, in its foreground colour, a bracket from the caret's line to the mark's. */
    public JComponent createGutterComponent() {
        gutterComponent = new JComponent() {
            public java.awt.Dimension getPreferredSize() {
                return new java.awt.Dimension(8, 0);
            }

            protected void paintComponent(Graphics g) {
                if (mark == null || textComponent == null || markPainter == null)
                    return;
                try {
                    Rectangle from = textComponent.modelToView(markedFrom);
                    Rectangle to = textComponent.modelToView(mark.getStartOffset());
                    int origin = Gutter.toPartY(this, textComponent, 0);
                    int top = origin + Math.min(from.y, to.y) + 2;
                    int bottom = origin + Math.max(from.y + from.height, to.y + to.height) - 2;
                    g.setColor(getForeground());
                    g.fillRect(2, top, 2, bottom - top);
                    g.fillRect(2, top, 5, 2);
                    g.fillRect(2, bottom - 2, 5, 2);
                } catch (BadLocationException e) {
                    // the text changed; the next paint draws the new mark
                }
            }
        };
        return gutterComponent;
    }
}
