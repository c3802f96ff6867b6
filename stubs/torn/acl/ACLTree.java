/* Stand-in for torn.acl.ACLTree of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** The tree of the selectors. */
public class ACLTree extends JTree {
    public ACLTree(TreeModel model) {
        super(model);
    }
}
