/* Stand-in for torn.delegate.Getter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.delegate;

/** Reads a value held somewhere else. */
public interface Getter {
    Object get();
}
