/* Stand-in for torn.editor.features.LineNumberPane of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.features;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.gutter.Gutter;

/**
 * Numbers of the lines of a text component, each beside its line (a part of a Gutter); lines
 * hidden by block collapsing get none. It is as wide as the largest number.
 */
public class LineNumberPane extends JComponent {
    private JTextComponent textComponent;
    private int align = SwingConstants.RIGHT;
    private int digits = 1;
    private final TextComponentDocumentHandler lineCounter = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            linesChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            linesChanged();
        }
    };

    public LineNumberPane() {
        setOpaque(true);
    }

    public void setAlign(int align) {
        this.align = align;
        repaint();
    }

    /** Numbers the lines of the component (none for null). */
    public void setTextComponent(JTextComponent component) {
        if (textComponent != null)
            lineCounter.uninstall(textComponent);
        textComponent = component;
        if (component != null)
            lineCounter.install(component);
        linesChanged();
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    private void linesChanged() {
        int count = textComponent == null ? 1 : textComponent.getDocument().getDefaultRootElement().getElementCount();
        int newDigits = String.valueOf(count).length();
        if (newDigits != digits) {
            digits = newDigits;
            revalidate();
        }
        repaint();
    }

    public java.awt.Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        return new java.awt.Dimension(Math.max(2, digits) * metrics.charWidth('0') + 8, 0);
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        if (textComponent == null || !textComponent.isShowing())
            return;
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics metrics = g.getFontMetrics();
        int origin = Gutter.toPartY(this, textComponent, 0);
        Element root = textComponent.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(Math.max(0, textComponent.viewToModel(new java.awt.Point(0, clip.y - origin))));
        try {
            for (; line < root.getElementCount(); line++) {
                Rectangle r = textComponent.modelToView(root.getElement(line).getStartOffset());
                if (r == null)
                    return;
                int y = origin + r.y;
                if (y > clip.y + clip.height)
                    return;
                if (r.height == 0)
                    continue;
                String number = String.valueOf(line + 1);
                int width = metrics.stringWidth(number);
                int x = align == SwingConstants.LEFT ? 4 : align == SwingConstants.CENTER ? (getWidth() - width) / 2 : getWidth() - 4 - width;
                g.drawString(number, x, y + (r.height - metrics.getHeight()) / 2 + metrics.getAscent());
            }
        } catch (BadLocationException e) {
            // the text changed while painting; the next paint numbers it
        }
    }
}
