/* Stand-in for torn.gui.form.FieldValidationException of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.gui.form;

/**
 * Thrown when the value of a form field is not acceptable; the message is shown to the user.
 */
public class FieldValidationException extends torn.util.ValidationException {
    public FieldValidationException(String message) {
        super(message);
    }
}
