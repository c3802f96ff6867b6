/*
 * Edits the CONFIG rows whose key is at least 1 as a form with one string field per PARAMETER,
 * holding its VALUE. The form's fields are built once at construction. reloadForm copies stored
 * values in, save writes back changed values and commits, and cancel reloads. Save and cancel
 * start disabled, are enabled by the first user edit, and are disabled again after a successful
 * save or a cancel. If the first load fails, the flag stays false and reload and save do nothing.
 */
package designer.modules;

import designer.db.DBContext;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.Messages;
import designer.util.Utils;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuBar;

import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.StandardForm;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Moduł służący do zarządzania parametrami konfiguracji.
 */
public class ConfigurationManager extends Module {

    private final Condition confFilter;

    private final Form form;

    /**
     * Set only when createForm has read all CONFIG rows; it guards reloadForm and save against a
     * form with missing fields.
     */
    private boolean constructedCorectly = false;

    public ConfigurationManager(DBContext dbc) {
        super(dbc, "CONFIGURATION_MANAGER", "Parametry konfiguracji");

        // Selects rows whose key is 1 or greater, so a row with key 0 is neither shown nor saved.
        confFilter = context.condgen("CONFIG").keyGreaterOrEqual(new Integer(1));

        // createForm must run before reloadForm because it sets the flag that reloadForm checks.
        // The actions used here are field initializers, which run before this constructor body, so
        // they are not null.
        form = createForm();
        action_cancel.setEnabled(false);
        action_save.setEnabled(false);
        reloadForm();
    }

    public Container createContentPane() {
        return Utils.createVerticalPane(
            Utils.createTransparentScrollPane(form.getPane()),
            Utils.createMainButtonBar(new Object[] {action_save, action_cancel}));
    }

    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar(context);
    }

    private Form createForm() {
        StandardForm form = new StandardForm();

        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent fevt) {
                // Only user edits enable the buttons, so the programmatic setField calls in
                // reloadForm leave them disabled.
                if (fevt.isUserAction() && !action_save.isEnabled()) {
                    action_cancel.setEnabled(true);
                    action_save.setEnabled(true);
                }
            }
        });

        try {
            Entity[] conf = context.container("CONFIG").getAll(confFilter);

            for (int i = 0; i < conf.length; i++) {
                // Each parameter name serves as both the field id and its label.
                String par = (String) conf[i].getField("PARAMETER");
                form.addStringField(par, par);
            }
            constructedCorectly = true;
        } catch (DBException dbe) {
            // The form is still returned so the module can open, but the flag stays false.
            Messages.showErrorMessage(getFrame(), "Nie udało się wczytać danych konfiguracyjnych.");
        }

        return form;
    }

    private void reloadForm() {
        if (!constructedCorectly)
            return;

        try {
            Entity[] conf = context.container("CONFIG").getAll(confFilter);

            for (int i = 0; i < conf.length; i++) {
                Entity config = conf[i];

                String par = (String) config.getField("PARAMETER");
                String val = (String) config.getField("VALUE");

                // A parameter added after the form was built has no field.
                if (form.getFields().contains(par))
                    form.setField(par, val);
            }
        } catch (DBException dbe) {
            Messages.showErrorMessage(getFrame(), dbe);
        }
    }

    /**
     * Null-safe equality: eq(null, null) is true, and eq(null, "") is false.
     */
    private static boolean eq(Object o1, Object o2) {
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }

    public void save() {
        if (!constructedCorectly)
            return;

        try {
            // Re-reads the rows instead of reusing the ones used to build the form. A parameter
            // added since then has no form field and keeps its stored value.
            Entity[] config = context.container("CONFIG").getAll(confFilter);

            for (int i = 0; i < config.length; i++) {
                Entity configPart = config[i];

                Object par = configPart.getField("PARAMETER");
                // Rows with no form field are skipped and keep their stored value.
                if (!form.getFields().contains(par))
                    continue;
                Object valOld = configPart.getField("VALUE");
                Object valNew = form.getField(par);

                // Only values that differ are set, so unchanged rows are not touched before the
                // commit.
                if (!eq(valOld, valNew))
                    configPart.setField("VALUE", valNew);
            }

            // All changed rows are committed together. On DBException the pending changes are
            // rolled back and the buttons stay enabled, so the user can try again.
            context.commitChanges();

            action_cancel.setEnabled(false);
            action_save.setEnabled(false);

        } catch (DBException dbe) {
            context.rollbackChanges();
            Messages.showErrorMessage(getFrame(), dbe);
        }
    }

    public void cancel() {
        reloadForm();
        action_cancel.setEnabled(false);
        action_save.setEnabled(false);
    }

    /**
     * The actions call save and cancel by method name, so renaming either method breaks its
     * button.
     */
    Action
        action_save =
            new GenericAction(
                "Zapisz",
                new Property("ShortDescription", "Zapisz zmiany"),
                new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")),
                new MethodInvocation(this, "save")),
        action_cancel =
            new GenericAction(
                "Anuluj",
                new Property("ShortDescription", "Anuluj zmiany"),
                new Property("SmallIcon", ResourceManager.getIcon("actions/undo.gif")),
                new MethodInvocation(this, "cancel"));
}
