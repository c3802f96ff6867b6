/* Stand-in for torn.bo.ColumnMapping of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/** A column of a table of entities: its header, the accessor giving its values, and whether it may be edited. */
public class ColumnMapping {
    private final String name;
    private final Accessor accessor;
    private final boolean editable;

    public ColumnMapping(String name, Accessor accessor) {
        this(name, accessor, false);
    }

    public ColumnMapping(String name, Accessor accessor, boolean editable) {
        this.name = name;
        this.accessor = accessor;
        this.editable = editable;
    }

    public String getName() {
        return name;
    }

    public Accessor getAccessor() {
        return accessor;
    }

    public boolean isEditable() {
        return editable;
    }
}
