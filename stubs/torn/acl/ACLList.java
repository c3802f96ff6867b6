/* Stand-in for torn.acl.ACLList of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import javax.swing.JList;
import javax.swing.ListModel;

/** The list of the selectors. */
public class ACLList extends JList {
    public ACLList(ListModel model) {
        super(model);
    }
}
