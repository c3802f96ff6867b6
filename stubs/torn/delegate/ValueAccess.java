/* Stand-in for torn.delegate.ValueAccess of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.delegate;

/** Reads and writes one value held somewhere else. */
public interface ValueAccess {
    Object get();

    void set(Object value);
}
