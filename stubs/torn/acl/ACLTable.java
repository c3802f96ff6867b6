/* Stand-in for torn.acl.ACLTable of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of the selectors. */
public class ACLTable extends JTable {
    public ACLTable(TableModel model) {
        super(model);
    }
}
