/* Stand-in for torn.editor.features.LineAtCursorHighlighter of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Paints the line of the caret across the whole width of a text component in a colour, under the
 * text (a highlight of the component's highlighter, moved to a new highlighter when it changes).
 */
public class LineAtCursorHighlighter implements Highlighter.HighlightPainter, CaretListener, PropertyChangeListener {
    private Color color = new Color(255, 255, 208);
    private JTextComponent textComponent;
    private Object tag;
    private Rectangle painted;

    public void setHighlighterColor(Color color) {
        this.color = color;
        if (textComponent != null)
            textComponent.repaint();
    }

    public Color getHighlighterColor() {
        return color;
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public void install(JTextComponent component) {
        if (textComponent != null)
            uninstall(textComponent);
        textComponent = component;
        component.addCaretListener(this);
        component.addPropertyChangeListener("highlighter", this);
        addHighlight();
        component.repaint();
    }

    public void uninstall(JTextComponent component) {
        component.removeCaretListener(this);
        component.removePropertyChangeListener("highlighter", this);
        if (tag != null && component.getHighlighter() != null)
            component.getHighlighter().removeHighlight(tag);
        tag = null;
        textComponent = null;
        component.repaint();
    }

    private void addHighlight() {
        tag = null;
        if (textComponent.getHighlighter() != null) {
            try {
                tag = textComponent.getHighlighter().addHighlight(0, 0, this);
            } catch (BadLocationException e) {
                // offset 0 is always there
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getOldValue() != null && tag != null)
            ((Highlighter) e.getOldValue()).removeHighlight(tag);
        addHighlight();
    }

    public void caretUpdate(CaretEvent e) {
        if (painted != null)
            textComponent.repaint(painted);
        Rectangle line = caretLine(textComponent);
        if (line != null)
            textComponent.repaint(line);
    }

    /** The band of the caret's line (the component's full width), or null. */
    static Rectangle caretLine(JTextComponent component) {
        try {
            Rectangle r = component.modelToView(component.getCaretPosition());
            return r == null ? null : new Rectangle(0, r.y, component.getWidth(), r.height);
        } catch (BadLocationException e) {
            return null;
        }
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        Rectangle line = caretLine(c);
        painted = line;
        if (line != null && color != null) {
            g.setColor(color);
            g.fillRect(line.x, line.y, line.width, line.height);
        }
    }
}
