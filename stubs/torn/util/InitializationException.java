/* Stand-in for torn.util.InitializationException of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

/** Start-up of the program cannot continue; the message says why. */
public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
