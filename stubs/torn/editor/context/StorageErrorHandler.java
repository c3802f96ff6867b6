/* Stand-in for torn.editor.context.StorageErrorHandler of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.context;

/** Told when the content of an item could not be loaded again (after a revoke or a reload). */
public interface StorageErrorHandler {
    void handleStorageError(Object item, String contentType, StorageException ex);
}
