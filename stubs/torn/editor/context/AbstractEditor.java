/* Stand-in for torn.editor.context.AbstractEditor of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.context;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

/**
 * Base of the editors of an EditContext: it keeps the content change listeners; subclasses call
 * fireContentChanged on every change their user makes.
 */
public abstract class AbstractEditor implements Editor {
    private final ListenerList contentChangeListeners = new ListenerList();

    public void addContentChangeListener(ChangeListener listener) {
        contentChangeListeners.add(listener);
    }

    public void removeContentChangeListener(ChangeListener listener) {
        contentChangeListeners.remove(listener);
    }

    protected void fireContentChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (java.util.Iterator i = contentChangeListeners.iterator(); i.hasNext();)
            ((ChangeListener) i.next()).stateChanged(event);
    }
}
