/* Stand-in for torn.acl.TableRowMapper of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import javax.swing.table.TableModel;

/** Maps between the rows of a table and the items they show. */
public interface TableRowMapper {
    /** The item of the row, or null. */
    Object getItemForRow(TableModel model, int row);

    /** The row of the item, or -1. */
    int getRowForItem(TableModel model, Object item);
}
