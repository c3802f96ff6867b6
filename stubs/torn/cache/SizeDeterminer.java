/* Stand-in for torn.cache.SizeDeterminer of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.cache;

/** Tells how much of a cache's volume a value takes. */
public interface SizeDeterminer {
    int getSize(Object object);
}
