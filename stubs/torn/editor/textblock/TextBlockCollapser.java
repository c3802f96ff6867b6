/* Stand-in for torn.editor.textblock.TextBlockCollapser of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.textblock;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import torn.editor.gutter.Gutter;

/**
 * Collapses and expands blocks of lines of a text component: its gutter part shows a box on the
 * first line of each block ("-" expanded, "+" collapsed, with a line down to the block's end when
 * expanded); a click on a box switches the block. The lines of collapsed blocks are hidden by the
 * component's FilterableBoxView, which asks this collapser (the client property
 * "text-block-collapser").
 */
public class TextBlockCollapser {
    static final String PROPERTY = "text-block-collapser";
    private static final int BOX = 9;

    private DefaultTextBlockModel model;
    private JTextComponent textComponent;
    private final ChangeListener modelHandler = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            relayout();
        }
    };
    private final PropertyChangeListener documentHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            model.setDocument(textComponent.getDocument());
        }
    };
    private final JComponent gutterComponent = new JComponent() {
        public Dimension getPreferredSize() {
            return new Dimension(BOX + 4, 0);
        }

        protected void paintComponent(Graphics g) {
            paintGutter(this, g);
        }
    };

    public TextBlockCollapser(DefaultTextBlockModel model) {
        this.model = model;
        gutterComponent.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                DefaultTextBlockModel.Block block = blockAt(e.getY());
                if (block != null)
                    setCollapsed(block, !block.isCollapsed());
            }
        });
    }

    public void install(JTextComponent component) {
        textComponent = component;
        component.putClientProperty(PROPERTY, this);
        component.addPropertyChangeListener("document", documentHandler);
        model.addChangeListener(modelHandler);
        model.setDocument(component.getDocument());
    }

    public void uninstall(JTextComponent component) {
        component.removePropertyChangeListener("document", documentHandler);
        model.removeChangeListener(modelHandler);
        model.setDocument(null);
        component.putClientProperty(PROPERTY, null);
        textComponent = null;
        relayout(component);
    }

    public JComponent getGutterComponent() {
        return gutterComponent;
    }

    public DefaultTextBlockModel getTextBlockModel() {
        return model;
    }

    public void setTextBlockModel(DefaultTextBlockModel newModel) {
        if (textComponent != null) {
            model.removeChangeListener(modelHandler);
            model.setDocument(null);
            newModel.addChangeListener(modelHandler);
            newModel.setDocument(textComponent.getDocument());
        }
        model = newModel;
        relayout();
    }

    boolean isLineHidden(int line) {
        return model.isLineHidden(line);
    }

    /** Collapses or expands the block; a caret in the lines it hides goes to the end of its first line. */
    public void setCollapsed(DefaultTextBlockModel.Block block, boolean collapsed) {
        model.setCollapsed(block, collapsed);
        if (collapsed && textComponent != null) {
            Element root = textComponent.getDocument().getDefaultRootElement();
            if (model.isLineHidden(root.getElementIndex(textComponent.getCaretPosition())))
                textComponent.setCaretPosition(root.getElement(block.getStartLine()).getEndOffset() - 1);
        }
    }

    /** Lays the lines out again and repaints the whole gutter, so its line numbers follow. */
    private void relayout() {
        if (textComponent != null)
            relayout(textComponent);
        (gutterComponent.getParent() != null ? gutterComponent.getParent() : gutterComponent).repaint();
    }

    /** Has the component lay its lines out again (hidden ones get no height). */
    private static void relayout(JTextComponent component) {
        View root = component.getUI().getRootView(component);
        if (root.getViewCount() > 0)
            root.getView(0).preferenceChanged(null, true, true);
        component.revalidate();
        component.repaint();
    }

    /** The top of a line in the gutter part's coordinates, or null when it is hidden or unknown. */
    private Rectangle lineBounds(int line) {
        Element root = textComponent.getDocument().getDefaultRootElement();
        if (line >= root.getElementCount())
            return null;
        try {
            Rectangle r = textComponent.modelToView(root.getElement(line).getStartOffset());
            if (r == null || r.height == 0)
                return null;
            r.y = Gutter.toPartY(gutterComponent, textComponent, r.y);
            return r;
        } catch (BadLocationException e) {
            return null;
        }
    }

    DefaultTextBlockModel.Block blockAt(int y) {
        if (textComponent == null)
            return null;
        for (Iterator it = model.getBlocks().iterator(); it.hasNext();) {
            DefaultTextBlockModel.Block block = (DefaultTextBlockModel.Block) it.next();
            Rectangle r = lineBounds(block.getStartLine());
            if (r != null && y >= r.y && y < r.y + r.height)
                return block;
        }
        return null;
    }

    void paintGutter(JComponent part, Graphics g) {
        if (textComponent == null)
            return;
        g.setColor(part.getForeground());
        Rectangle clip = g.getClipBounds();
        for (Iterator it = model.getBlocks().iterator(); it.hasNext();) {
            DefaultTextBlockModel.Block block = (DefaultTextBlockModel.Block) it.next();
            Rectangle r = lineBounds(block.getStartLine());
            if (r == null || r.y > clip.y + clip.height)
                continue;
            int top = r.y + (r.height - BOX) / 2, x = 2;
            g.drawRect(x, top, BOX - 1, BOX - 1);
            g.drawLine(x + 2, top + BOX / 2, x + BOX - 3, top + BOX / 2);
            if (block.isCollapsed()) {
                g.drawLine(x + BOX / 2, top + 2, x + BOX / 2, top + BOX - 3);
            } else {
                Rectangle end = lineBounds(block.getEndLine());
                if (end != null) {
                    int bottom = end.y + end.height / 2;
                    g.drawLine(x + BOX / 2, top + BOX, x + BOX / 2, bottom);
                    g.drawLine(x + BOX / 2, bottom, x + BOX - 1, bottom);
                }
            }
        }
    }
}
