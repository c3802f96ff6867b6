/* Stand-in for torn.plug.DataStore of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.plug;

/** Named values that can be read, written one by one and taken over from a data source. */
public interface DataStore extends DataSource, DataTarget {
    void setField(Object fieldId, Object value);
}
