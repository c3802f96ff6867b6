/* Stand-in for torn.prefs.gui.AbstractPreferencesNodeEditor of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.AbstractControl;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.ValidationException;

/**
 * A page of controls, each bound to a key of the edited node: starting shows the node's values,
 * a control changed by the user writes its value into the node (a value the key does not take
 * is left out), and a value changed in the node is shown by its control.
 */
public abstract class AbstractPreferencesNodeEditor implements PreferencesNodeEditor {
    private final Map controls = new LinkedHashMap();
    private Preferences prefs;
    private boolean loading;

    private final PreferenceChangeListener nodeListener = new PreferenceChangeListener() {
        public void preferenceChange(PreferenceChangeEvent e) {
            AbstractControl control = (AbstractControl) controls.get(e.getKey());
            if (control != null && !loading)
                load(e.getKey(), control);
        }
    };

    protected void addControl(final String key, final AbstractControl control) {
        controls.put(key, control);
        control.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (prefs == null || loading)
                    return;
                loading = true;
                try {
                    prefs.put(key, control.getValue());
                } catch (IllegalArgumentException refused) {
                    // not a value of the key's type: the node keeps its value
                } finally {
                    loading = false;
                }
            }
        });
        if (prefs != null)
            load(key, control);
    }

    public void startEditing(Preferences prefs) {
        if (this.prefs != null)
            this.prefs.removePreferenceChangeListener(nodeListener);
        this.prefs = prefs;
        prefs.addPreferenceChangeListener(nodeListener);
        loadAll();
    }

    public void stopEditing() throws ValidationException {
    }

    public void cancelEditing() {
        loadAll();
    }

    private void loadAll() {
        for (Iterator it = controls.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            load((String) e.getKey(), (AbstractControl) e.getValue());
        }
    }

    private void load(String key, AbstractControl control) {
        loading = true;
        try {
            control.setValue(prefs.get(key));
        } finally {
            loading = false;
        }
    }
}
