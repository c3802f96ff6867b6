/* Stand-in for torn.bo.DeletionMode of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * How a deletion treats the entity's collections; SHALLOW deletes only the entity's own row.
 */
public final class DeletionMode {
    public static final DeletionMode SHALLOW = new DeletionMode();

    private DeletionMode() {
    }
}
