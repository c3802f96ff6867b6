/* Stand-in for torn.editor.context.EditContext of the torn library (the maker's own, served
   nowhere), written from the designer's calls (only what the start path uses). */
package torn.editor.context;

import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

/** Base of the contexts holding edited content; it tells listeners when modification state changes. */
public abstract class EditContext {
    private final ListenerList modificationStateListeners = new ListenerList();

    public void addModificationStateListener(ChangeListener l) {
        modificationStateListeners.add(l);
    }

    public void removeModificationStateListener(ChangeListener l) {
        modificationStateListeners.remove(l);
    }
}
