/* Stand-in for torn.util.search.Searchable of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util.search;

/** Something whose items can be searched by their text, the found item becoming selected. */
public interface Searchable {
    /**
     * Selects the first item whose text contains the given text, starting at the selected item
     * (after it, when next is true) and going round; false when no item matches.
     */
    boolean search(String text, boolean next);
}
