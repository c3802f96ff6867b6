/* Stand-in for torn.gui.input.InputValidator of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.input;

/**
 * Checks the value of an InputElement when the user confirms; false keeps the dialog open.
 */
public interface InputValidator {
    boolean validate(InputElement element);
}
