/*
 * Opens a module by id and then asks it to show a given item. hyperlink turns a form label into a
 * link that does this with the current value of one form field.
 */
package designer.main;

import designer.util.Navigable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import torn.gui.form.StandardForm;

public class Navigation {

    public static void showItem(String moduleId, final Object item) {
        final Module module = ModuleManager.openModule(moduleId);

        // The module is opened before this check, so a non-navigable module is still shown before
        // the exception is thrown.
        if (!(module instanceof Navigable)) {
            throw new IllegalArgumentException("Module not navigable : "+moduleId);
        }

            // Deferred with invokeLater so the item is shown only after the open call returns and
            // already queued UI events have run.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    (((Navigable)module)).showItem(item);
                }
            });
    }

    public static void hyperlink(final StandardForm form,
                    final String moduleName, final Object fieldId) {
            form.createLabelAsHyperlink(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the field when the link is clicked, not when it is created, so the
                    // link always follows the current value.
                    Object item = form.getField(fieldId);
                    showItem(moduleName, item);
                }
            });
    }
}
