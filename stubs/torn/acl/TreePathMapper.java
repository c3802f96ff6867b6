/* Stand-in for torn.acl.TreePathMapper of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** Maps between items shown in a tree and their paths in the tree model. */
public interface TreePathMapper {
    /** The path of item in treeModel, or null if it has none. */
    TreePath getPathForItem(TreeModel treeModel, Object item);

    /** The item a path of treeModel stands for, or null. */
    Object getItemForPath(TreeModel treeModel, TreePath path);
}
