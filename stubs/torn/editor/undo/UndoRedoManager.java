/* Stand-in for torn.editor.undo.UndoRedoManager of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.undo;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Undo history of a document (an UndoableEditListener of it). The edits made while one event is
 * handled (e.g. the removal and insertion of a replaced selection) are one step; the step closes
 * when the event queue gets to it. Listeners hear every change of what can be undone or redone.
 */
public class UndoRedoManager extends UndoManager {
    private final EventListenerList listeners = new EventListenerList();
    private CompoundEdit step;

    public void setMaxUndoItems(int limit) {
        setLimit(limit);
    }

    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        if (step == null) {
            step = new CompoundEdit();
            addEdit(step);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeStep();
                }
            });
        }
        step.addEdit(e.getEdit());
    }

    synchronized void closeStep() {
        if (step != null) {
            step.end();
            step = null;
            fireChange();
        }
    }

    public void undo() {
        closeStep();
        if (canUndo())
            super.undo();
        fireChange();
    }

    public void redo() {
        closeStep();
        if (canRedo())
            super.redo();
        fireChange();
    }

    public synchronized void discardAllEdits() {
        step = null;
        super.discardAllEdits();
        fireChange();
    }

    /** Forgets the history. */
    public void clear() {
        discardAllEdits();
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
