/* Stand-in for torn.util.Disposable of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** Something that holds resources or registrations and releases them on dispose. */
public interface Disposable {
    void dispose();
}
