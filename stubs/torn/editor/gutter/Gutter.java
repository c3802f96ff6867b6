/* Stand-in for torn.editor.gutter.Gutter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.gutter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;

/**
 * The strip beside a text component (outside its scroll pane) holding parts that follow its lines:
 * line numbers, block collapsing, marks. The parts stand left to right at their preferred widths
 * and full height; they are repainted when the text scrolls, changes or the caret moves.
 */
public class Gutter extends JPanel {
    private final JTextComponent textComponent;

    public Gutter(JTextComponent textComponent) {
        super(new Layout());
        this.textComponent = textComponent;
        textComponent.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                repaint();
            }

            public void componentResized(ComponentEvent e) {
                repaint();
            }
        });
        textComponent.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                repaint();
            }
        });
        new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent e) {
                revalidate();
                repaint();
            }

            public void removeUpdate(DocumentEvent e) {
                revalidate();
                repaint();
            }
        }.install(textComponent);
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /** A y of the text component's coordinates in those of a part of the gutter. */
    public static int toPartY(Component part, JTextComponent textComponent, int textY) {
        return SwingUtilities.convertPoint(textComponent, 0, textY, part).y;
    }

    static final class Layout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            int width = insets.left + insets.right;
            for (int i = 0; i < parent.getComponentCount(); i++)
                width += parent.getComponent(i).getPreferredSize().width;
            return new Dimension(width, insets.top + insets.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int x = insets.left, height = parent.getHeight() - insets.top - insets.bottom;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component part = parent.getComponent(i);
                int width = part.getPreferredSize().width;
                part.setBounds(x, insets.top, width, height);
                x += width;
            }
        }
    }
}
