/* Stand-in for torn.gui.form.FormEvent of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

import java.util.EventObject;

/** A field was added to a form, or its data changed (by the user or by the program). */
public class FormEvent extends EventObject {
    private final Object fieldId;
    private final boolean userAction;

    public FormEvent(Form form, Object fieldId, boolean userAction) {
        super(form);
        this.fieldId = fieldId;
        this.userAction = userAction;
    }

    public Object getFieldId() {
        return fieldId;
    }

    public boolean isUserAction() {
        return userAction;
    }
}
