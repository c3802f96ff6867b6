/* Stand-in for the scratchpad of the preferences editors of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.Preferences;

/**
 * The working copy a preferences editor edits: a tree of the same description as the stored node,
 * holding its values. It is modified once any value of the copy changes, until the copy is
 * committed to the stored node or reverted to its values.
 */
public class PreferencesScratchpad {
    private final Preferences original;
    private final Preferences copy;
    private boolean modified;
    private boolean reverting;
    private final EventListenerList listeners = new EventListenerList();

    PreferencesScratchpad(Preferences original) {
        this.original = original;
        copy = original.getMetaData().createPreferences();
        copy.putTree(original);
        copy.addHierarchyChangeListener(new HierarchyChangeListener() {
            public void hierarchyChange(PreferenceChangeEvent evt) {
                if (!reverting)
                    setModified(true);
            }
        });
    }

    /** True when the copy holds changes not yet applied. */
    public boolean getModificationState() {
        return modified;
    }

    public Preferences getPreferences() {
        return copy;
    }

    void commit() {
        original.putTree(copy);
        setModified(false);
    }

    void revert() {
        reverting = true;
        try {
            copy.putTree(original);
        } finally {
            reverting = false;
        }
        setModified(false);
    }

    void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    private void setModified(boolean modified) {
        if (this.modified == modified)
            return;
        this.modified = modified;
        ChangeEvent ev = new ChangeEvent(this);
        ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(ev);
    }
}
