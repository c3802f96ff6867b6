/* Stand-in for torn.prefs.gui.FormPreferencesNodeEditor of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.awt.Component;
import java.util.Iterator;

import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.util.ValidationException;

/**
 * A page showing a node in a form whose field ids are the node's keys. After a change by the user
 * the fields are written into the node once every field of the form is valid; stopping refuses
 * invalid fields.
 */
public class FormPreferencesNodeEditor implements PreferencesNodeEditor {
    private final NodeDescription descriptor;
    private final Form form;
    private Preferences prefs;
    private boolean loading;

    public FormPreferencesNodeEditor(NodeDescription descriptor, Form form) {
        this.descriptor = descriptor;
        this.form = form;
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) {
                if (prefs == null || loading || !e.isUserAction())
                    return;
                try {
                    form.validateContents();
                    for (Iterator it = form.getFields().iterator(); it.hasNext();) {
                        Object id = it.next();
                        prefs.put((String) id, form.getField(id));
                    }
                } catch (FieldValidationException | IllegalArgumentException refused) {
                    // the node keeps its value until the field is right
                }
            }
        });
    }

    public Component getPane() {
        return form.getPane();
    }

    public void startEditing(Preferences prefs) {
        this.prefs = prefs;
        cancelEditing();
    }

    public void stopEditing() throws ValidationException {
        form.validateContents();
    }

    public void cancelEditing() {
        loading = true;
        try {
            for (Iterator it = form.getFields().iterator(); it.hasNext();) {
                Object id = it.next();
                form.setField(id, prefs.get((String) id));
            }
        } finally {
            loading = false;
        }
    }

    public String toString() {
        return descriptor.toString();
    }
}
