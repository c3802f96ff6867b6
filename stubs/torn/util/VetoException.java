/* Stand-in for torn.util.VetoException of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** Thrown by a listener or an editor that refuses a change (of the selection, for example). */
public class VetoException extends Exception {
    public VetoException() {
    }

    public VetoException(String message) {
        super(message);
    }
}
