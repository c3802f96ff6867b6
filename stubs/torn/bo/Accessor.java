/* Stand-in for torn.bo.Accessor of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * Reads one value (a column of a table view, for instance) from an entity.
 */
public interface Accessor {
    Object getId();

    Class getValueClass();

    Object get(Entity entity) throws DBException;

    /** The value if it can be had without a database query, otherwise null. */
    Object getCached(Entity entity);
}
