/* Stand-in for torn.editor.textblock.DefaultTextBlockModel of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.textblock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * The collapsible blocks of lines of a document, found by a block builder; rebuilt after each
 * edit (once the event queue gets to it). A collapsed block hides its lines after the first; a
 * block stays collapsed over edits while one starts on the same line. Listeners hear each change.
 */
public class DefaultTextBlockModel {
    /** Finds the blocks between two lines and tells them to the changes. */
    public interface BlockBuilder {
        void updateModel(DefaultTextBlockModel model, ModelChanges changes, int startLine, int endLine);
    }

    /** A builder asking of each line where the block it opens ends. */
    public abstract static class BasicBlockBuilder implements BlockBuilder {
        public void updateModel(DefaultTextBlockModel model, ModelChanges changes, int startLine, int endLine) {
            Element root = model.getDocument().getDefaultRootElement();
            for (int line = startLine; line <= endLine && line < root.getElementCount(); line++) {
                int end = findBlockEndLine(root, line);
                if (end > line)
                    changes.addBlock(line, end);
            }
        }

        /** The last line of the block opening on the line, or -1. */
        protected abstract int findBlockEndLine(Element root, int line);
    }

    /** The blocks a builder found. */
    public static final class ModelChanges {
        final List blocks = new ArrayList();

        public void addBlock(int startLine, int endLine) {
            blocks.add(new Block(startLine, endLine));
        }
    }

    /** Lines startLine to endLine; collapsed it shows only startLine. */
    public static final class Block {
        final int startLine, endLine;
        boolean collapsed;
        Position start;

        Block(int startLine, int endLine) {
            this.startLine = startLine;
            this.endLine = endLine;
        }

        public int getStartLine() {
            return startLine;
        }

        public int getEndLine() {
            return endLine;
        }

        public boolean isCollapsed() {
            return collapsed;
        }
    }

    private final BlockBuilder builder;
    private final EventListenerList listeners = new EventListenerList();
    private Document document;
    private List blocks = new ArrayList();
    private boolean pending;
    private final DocumentListener editHandler = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            rebuildLater();
        }

        public void removeUpdate(DocumentEvent e) {
            rebuildLater();
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public DefaultTextBlockModel(BlockBuilder builder) {
        this.builder = builder;
    }

    public Document getDocument() {
        return document;
    }

    /** Finds the blocks of the document (none for null). */
    public void setDocument(Document document) {
        if (this.document != null)
            this.document.removeDocumentListener(editHandler);
        this.document = document;
        blocks = new ArrayList();
        if (document != null) {
            document.addDocumentListener(editHandler);
            rebuild();
        } else {
            fireChange();
        }
    }

    public List getBlocks() {
        return blocks;
    }

    /** The block starting on the line, or null. */
    public Block getBlockAt(int line) {
        for (Iterator it = blocks.iterator(); it.hasNext();) {
            Block block = (Block) it.next();
            if (block.startLine == line)
                return block;
        }
        return null;
    }

    public boolean isLineHidden(int line) {
        for (Iterator it = blocks.iterator(); it.hasNext();) {
            Block block = (Block) it.next();
            if (block.collapsed && line > block.startLine && line <= block.endLine)
                return true;
        }
        return false;
    }

    public void setCollapsed(Block block, boolean collapsed) {
        if (block.collapsed != collapsed) {
            block.collapsed = collapsed;
            fireChange();
        }
    }

    public void expandAll() {
        for (Iterator it = blocks.iterator(); it.hasNext();)
            ((Block) it.next()).collapsed = false;
        fireChange();
    }

    private void rebuildLater() {
        if (pending)
            return;
        pending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pending = false;
                if (document != null)
                    rebuild();
            }
        });
    }

    void rebuild() {
        Element root = document.getDefaultRootElement();
        ModelChanges changes = new ModelChanges();
        builder.updateModel(this, changes, 0, root.getElementCount() - 1);
        for (Iterator it = changes.blocks.iterator(); it.hasNext();) {
            Block block = (Block) it.next();
            for (Iterator old = blocks.iterator(); old.hasNext();) {
                Block was = (Block) old.next();
                if (was.collapsed && root.getElementIndex(was.start.getOffset()) == block.startLine)
                    block.collapsed = true;
            }
            try {
                block.start = document.createPosition(root.getElement(block.startLine).getStartOffset());
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        blocks = changes.blocks;
        fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 1; i >= 0; i -= 2)
            ((ChangeListener) list[i]).stateChanged(event);
    }
}
