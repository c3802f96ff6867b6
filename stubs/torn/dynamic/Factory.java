/* Stand-in for torn.dynamic.Factory of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.dynamic;

/** Creates an object on demand. */
public interface Factory {
    Object createObject();
}
