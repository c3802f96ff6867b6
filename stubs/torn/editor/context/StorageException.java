/* Stand-in for torn.editor.context.StorageException of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.context;

/** Loading or storing the content of an edit context failed. */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable nested) {
        super(nested);
    }

    /** The exception that caused this one (null if none). */
    public Throwable getNestedException() {
        return getCause();
    }
}
