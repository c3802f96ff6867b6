/* Stand-in for torn.gui.form.FieldSetMethod of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.form;

/** Puts a field's value into the control. */
public interface FieldSetMethod {
    void set(FormField field, Object value);
}
