/*
 * Shows an object's name, description and type in a form and connects that form to an EditContext
 * through the nested Bridge. The constructor builds the form, wraps it in a Bridge and registers
 * the bridge with the context. startEditing and stopEditing ask the context to load or clear an
 * item for the bridge, and the context answers through setContent and clearContent. Every form
 * edit is reported back as a content change, and dispose unregisters the bridge. The edited item's
 * id lives in the outer editor and is read and written only by the bridge.
 */
package designer.modules.object;

import designer.db.DBContext;
import designer.util.Data;
import designer.util.Shared;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import torn.acl.Editor;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.util.Disposable;

/**
 * <code>ObjectPropertiesEditor</code> udostepnia podstawowe 
 * dane obiektu (nazwa, opis, typ).
 */
public class ObjectPropertiesEditor extends JPanel implements Editor, Disposable {

    private final DBContext context;
    private EditContext editContext;
    /**
     * The bridge is the object the edit context knows about; the panel itself is never registered.
     */
    private final ObjectPropertiesEditor.Bridge bridge;
    
    /**
     * Aktualnie edytowany obiekt. Wartoscia jest
     * <code>ID</code> obiektu.
     */
    private Object editedItemID;

    /**
     * The bridge is registered before the form is added, so dispose must be called to undo the
     * registration.
     */
    public ObjectPropertiesEditor(DBContext context, EditContext editContext) {
        super(new BorderLayout());
        this.context = context;
        this.editContext = editContext;

        Form form = createAttributesForm(context);
        bridge = new Bridge(this, form);
        editContext.register(bridge);
        
        add(form.getPane(), BorderLayout.CENTER);
    }


    /**
     * The type choices come from TREE_TYPES when the context is JPalio and from OBJECT_TYPES
     * otherwise. NAME is required and limited to 100 characters, DESCRIPTION is limited to 1000
     * characters, and TYPE is required.
     */
    private static Form createAttributesForm(DBContext context) {
        StandardForm form = new StandardForm();
        form.addBevelSeparator();
        form.addStringField("NAME", "Nazwa", 2);
        form.addTextAreaField("DESCRIPTION", "Opis", 6, 1152);
        form.addBevelSeparator();
        Shared.addChoiceField(context, form, "TYPE", "Typ obiektu",
        context.isJPalio() ? "TREE_TYPES" : "OBJECT_TYPES", true);
        form.addBevelSeparator();

        form.getPane().setBorder(new EmptyBorder(0, 4, 0, 4));

        form.addFieldValidator("NAME", FieldValidators.notNull());
        form.addFieldValidator("NAME", FieldValidators.maxChars(100));
        form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(1000));
        form.addFieldValidator("NAME", FieldValidators.notNull());
        form.addFieldValidator("TYPE", FieldValidators.notNull());
        return form;
    }


    public void dispose() {
        editContext.unregister(bridge);
    }


    public void cancelEditing() {
    }


    public Component getPane() {
        return this;
    }


    /**
     * If loading throws StorageException, the context is asked to clear the bridge's item, so a
     * failed load leaves no item being edited.
     */
    public void startEditing(Object id) {
        try {
            editContext.setEditedItem(bridge, id);
        } catch (StorageException e) {
            editContext.clearEditedItem(bridge);
        }
    }


    public void stopEditing() {
        editContext.clearEditedItem(bridge);
    }


    /**
     * Implements the editor side of the edit context for this panel. The form starts disabled and
     * is enabled only once content arrives.
     */
    static final class Bridge extends AbstractEditor implements FormListener {
        final Form form;
        private final ObjectPropertiesEditor editor;

        Bridge(ObjectPropertiesEditor parent, Form form) {
            this.editor = parent;
            this.form = form;
            form.setEnabled(false);
            form.addFormListener(this);
        }


        public String getContentType() {
            return "PROPERTIES";
        }
        
        /**
         * Reads the id held in the outer editor, the same field that setContent and clearContent
         * write.
         */
        public Object getEditedItem() {
            return editor.editedItemID;
        }


        /**
         * Wraps the form's current field values in a Data object for the context to store.
         */
        public Object getContent() {
            return new Data(form);
        }


        /**
         * Does nothing when no item is being edited, so repeated clears are harmless.
         */
        public void clearContent() {
            if (editor.editedItemID != null) {
                editor.editedItemID = null;
                form.clear();
                form.setEnabled(false);
            }
        }


        /**
         * The id is recorded even when content is null. In that case the form is emptied and
         * disabled, but the item still counts as being edited.
         */
        public void setContent(Object id, Object content) {
            editor.editedItemID = id;

            if (content != null) {
                form.importData((Data) content);
                form.setEnabled(true);
            } else {
                form.clear();
                form.setEnabled(false);
            }
        }


        public void fieldAdded(FormEvent e) {
        }


        /**
         * Each form change is reported to the context, which is how the edit context learns of
         * modifications.
         */
        public void dataChanged(FormEvent e) {
            fireContentChanged();
        }

    }
}
