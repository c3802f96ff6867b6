/* Stand-in for torn.bo.AbstractAccessor of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * An accessor with a fixed id and value class; subclasses read the value.
 */
public abstract class AbstractAccessor implements Accessor {
    private final Object id;
    private final Class valueClass;

    protected AbstractAccessor(Object id, Class valueClass) {
        this.id = id;
        this.valueClass = valueClass;
    }

    public Object getId() {
        return id;
    }

    public Class getValueClass() {
        return valueClass;
    }
}
