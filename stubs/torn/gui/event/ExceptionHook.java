/* Stand-in for torn.gui.event.ExceptionHook of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.event;

/**
 * Receives a throwable that escaped from event dispatching.
 */
public interface ExceptionHook {
    void unhandledException(Throwable t);
}
