/* Stand-in for torn.gui.TreeSorter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.util.Arrays;
import java.util.HashMap;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A view of a tree model with the children of every node sorted as ListSorter sorts list items.
 * The sorted children of a node are worked out when first asked for; a change under a node in
 * the wrapped model sorts that node's children again and is passed on as a structure change of
 * that node.
 */
public class TreeSorter implements TreeModel, TreeModelListener {
    private final TreeModel model;
    private final HashMap sortedChildren = new HashMap();
    private final EventListenerList listeners = new EventListenerList();
    private final ListSorter.ItemComparator comparator = new ListSorter.ItemComparator();

    public TreeSorter(TreeModel model) {
        this.model = model;
        model.addTreeModelListener(this);
    }

    public TreeModel getWrappedModel() {
        return model;
    }

    private synchronized Object[] children(Object parent) {
        Object[] children = (Object[])sortedChildren.get(parent);
        if (children == null) {
            children = new Object[model.getChildCount(parent)];
            for (int i = 0; i < children.length; i++)
                children[i] = model.getChild(parent, i);
            Arrays.sort(children, comparator);
            sortedChildren.put(parent, children);
        }
        return children;
    }

    public Object getRoot() {
        return model.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return children(parent)[index];
    }

    public int getChildCount(Object parent) {
        return model.getChildCount(parent);
    }

    public boolean isLeaf(Object node) {
        return model.isLeaf(node);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        model.valueForPathChanged(path, newValue);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return Arrays.asList(children(parent)).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    private void changedUnder(TreeModelEvent e) {
        TreePath path = e.getTreePath();
        synchronized (this) {
            if (path == null)
                sortedChildren.clear();
            else
                sortedChildren.remove(path.getLastPathComponent());
        }
        TreeModelEvent event = new TreeModelEvent(this, path);
        TreeModelListener[] ls = (TreeModelListener[])listeners.getListeners(TreeModelListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].treeStructureChanged(event);
    }

    public void treeNodesChanged(TreeModelEvent e) {
        changedUnder(e);
    }

    public void treeNodesInserted(TreeModelEvent e) {
        changedUnder(e);
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        changedUnder(e);
    }

    /** The whole subtree may have changed: every sorted list is dropped. */
    public void treeStructureChanged(TreeModelEvent e) {
        synchronized (this) {
            sortedChildren.clear();
        }
        TreeModelEvent event = new TreeModelEvent(this, e.getTreePath());
        TreeModelListener[] ls = (TreeModelListener[])listeners.getListeners(TreeModelListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].treeStructureChanged(event);
    }
}
