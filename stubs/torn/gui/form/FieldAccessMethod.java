/* Stand-in for torn.gui.form.FieldAccessMethod of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.form;

/** Both the get and the set method of a form field, in one object. */
public interface FieldAccessMethod extends FieldGetMethod, FieldSetMethod {
}
