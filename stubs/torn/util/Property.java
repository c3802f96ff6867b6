/* Stand-in for torn.util.Property of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** A name and a value, e.g. an Action property such as ("SmallIcon", icon). */
public class Property {
    private final String name;
    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
