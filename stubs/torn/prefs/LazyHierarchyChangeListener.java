/* Stand-in for torn.prefs.LazyHierarchyChangeListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Turns the changes of a preferences subtree into one stateChanged call on the event thread: the
 * changes made before that call runs (e.g. all values of an imported tree) are told once.
 */
public class LazyHierarchyChangeListener implements HierarchyChangeListener {
    private final ChangeListener listener;
    private boolean pending;

    public LazyHierarchyChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void hierarchyChange(PreferenceChangeEvent evt) {
        if (pending)
            return;
        pending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (LazyHierarchyChangeListener.this) {
                    pending = false;
                }
                listener.stateChanged(new ChangeEvent(LazyHierarchyChangeListener.this));
            }
        });
    }
}
