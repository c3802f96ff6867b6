/* Stand-in for torn.plug.DataTarget of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.plug;

/** Takes over the values of the fields it has from a data source. */
public interface DataTarget {
    void importData(DataSource source);
}
