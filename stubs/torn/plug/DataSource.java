/* Stand-in for torn.plug.DataSource of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.plug;

import java.util.Collection;

/** Named values that can be read: the ids of the fields and the value of each. */
public interface DataSource {
    Collection getFields();

    Object getField(Object fieldId);
}
