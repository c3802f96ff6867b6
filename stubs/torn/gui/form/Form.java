/* Stand-in for torn.gui.form.Form of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

import java.util.Collection;

import javax.swing.JComponent;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.Disposable;

/**
 * Fields, each with an id, shown in a pane. A field's value goes through its get and set
 * methods when set (the control's own contents otherwise). A form remembers accepted contents
 * it can go back to, and checks its fields with their validators.
 */
public interface Form extends DataSource, DataTarget, Disposable {
    JComponent getPane();

    /** The ids of the fields, in order. */
    Collection getFields();

    Object getField(Object fieldId);

    /** Sets a field as the program does (the listeners hear a change that is not the user's). */
    void setField(Object fieldId, Object value);

    /** Sets a field as if the user did. */
    void setFieldAsUser(Object fieldId, Object value);

    /** Sets every field to null. */
    void clear();

    void setEnabled(boolean enabled);

    /** Remembers the present contents as the accepted ones. */
    void acceptContents();

    /** Goes back to the accepted contents (empty fields when none were accepted). */
    void resetToAcceptedContents();

    /** Checks every field; the exception's message names the field and the problem. */
    void validateContents() throws FieldValidationException;

    void focusDefaultField();

    void addFormListener(FormListener listener);

    void setFieldSetMethod(Object fieldId, FieldSetMethod method);

    void setFieldGetMethod(Object fieldId, FieldGetMethod method);
}
