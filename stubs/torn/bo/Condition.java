/* Stand-in for torn.bo.Condition of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * A filter on the entities of a container, evaluated on the cached entities (see
 * torn.bo.tools.ConditionGenerator).
 */
public abstract class Condition {
    public abstract boolean accepts(Entity entity) throws DBException;
}
