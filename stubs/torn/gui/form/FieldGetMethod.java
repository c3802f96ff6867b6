/* Stand-in for torn.gui.form.FieldGetMethod of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.form;

/** Makes a field's value out of the control's contents. */
public interface FieldGetMethod {
    Object get(FormField field);
}
