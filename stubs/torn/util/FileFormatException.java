/* Stand-in for torn.util.FileFormatException of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

/** A file or stream whose content does not have the expected format. */
public class FileFormatException extends Exception {
    public FileFormatException(String message) {
        super(message);
    }

    public FileFormatException(String message, Throwable nested) {
        super(message, nested);
    }

    /** The exception that caused this one (null if none). */
    public Throwable getNestedException() {
        return getCause();
    }
}
