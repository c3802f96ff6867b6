/* Stand-in for torn.gui.AbstractTreeModel of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A read-only tree model that keeps its listeners; subclasses give the structure. */
public abstract class AbstractTreeModel implements TreeModel {
    private final EventListenerList listeners = new EventListenerList();

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /** Tells the listeners that the whole tree below the root may have changed. */
    public void fireStructureChanged() {
        TreeModelEvent event = new TreeModelEvent(this, new Object[] {getRoot()});
        TreeModelListener[] ls = listeners.getListeners(TreeModelListener.class);
        for (int i = ls.length - 1; i >= 0; i--)
            ls[i].treeStructureChanged(event);
    }
}
