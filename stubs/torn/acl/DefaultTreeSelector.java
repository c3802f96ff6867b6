/* Stand-in for torn.acl.DefaultTreeSelector of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A selector of the items of a tree, mapped by a TreePathMapper (see AbstractSelector). Nodes
 * without an item (the root) select nothing. The expanded items are remembered and expanded
 * again after the tree was rebuilt.
 */
public class DefaultTreeSelector extends AbstractSelector {
    private final JTree tree;
    private final TreePathMapper mapper;
    private final ArrayList expanded = new ArrayList();

    public DefaultTreeSelector(JTree tree, TreePathMapper mapper) {
        super(tree);
        this.tree = tree;
        this.mapper = mapper;
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                componentSelectionChanged();
            }
        });
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                dataChanged();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                dataChanged();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                dataChanged();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                dataChanged();
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                Object item = itemFor(e.getPath());
                if (item != null && indexOfExpanded(item) == -1)
                    expanded.add(item);
            }
            public void treeCollapsed(TreeExpansionEvent e) {
                int index = indexOfExpanded(itemFor(e.getPath()));
                if (index != -1)
                    expanded.remove(index);
            }
        });
    }

    public TreePathMapper getTreePathMapper() {
        return mapper;
    }

    private Object itemFor(TreePath path) {
        return path == null ? null : mapper.getItemForPath(tree.getModel(), path);
    }

    private int indexOfExpanded(Object item) {
        for (int i = 0; item != null && i < expanded.size(); i++)
            if (same(expanded.get(i), item))
                return i;
        return -1;
    }

    public Object[] getSelectedItems() {
        TreePath[] paths = tree.getSelectionPaths();
        ArrayList items = new ArrayList();
        for (int i = 0; paths != null && i < paths.length; i++) {
            Object item = itemFor(paths[i]);
            if (item != null)
                items.add(item);
        }
        return items.toArray();
    }

    protected Object getItemShown() {
        return itemFor(tree.getSelectionPath());
    }

    protected boolean showItem(Object item) {
        if (item == null) {
            tree.clearSelection();
            return true;
        }
        TreePath path = mapper.getPathForItem(tree.getModel(), item);
        if (path == null)
            return false;
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }

    protected Object getFirstItem() {
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object item = itemFor(tree.getPathForRow(i));
            if (item != null)
                return item;
        }
        return null;
    }

    protected void restoreView() {
        Object[] items = expanded.toArray();
        expanded.clear();
        for (int i = 0; i < items.length; i++) {
            Object item = current(items[i]);
            TreePath path = item == null ? null : mapper.getPathForItem(tree.getModel(), item);
            if (path != null)
                tree.expandPath(path);
        }
    }
}
