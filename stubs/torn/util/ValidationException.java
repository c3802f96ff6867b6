/* Stand-in for torn.util.ValidationException of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

/** Thrown when data cannot be accepted as it is; the message is shown to the user. */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
