/* Stand-in for the validator type of torn.gui.form (see FieldValidators) of the torn library (the
   maker's own, served nowhere), written from the designer's calls. */
package torn.gui.form;

/** Checks the value of a field. */
public interface FieldValidator {
    /** What is wrong with the value (said of the field, e.g. "nie może być puste"), or null. */
    String check(Object value);
}
