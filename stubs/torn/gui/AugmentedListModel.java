/* Stand-in for torn.gui.AugmentedListModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** The items of a list model followed by some fixed extra items. */
public class AugmentedListModel extends AbstractListModel implements ListDataListener {
    private final ListModel base;
    private final Object[] extra;

    public AugmentedListModel(ListModel base, Object[] extra) {
        this.base = base;
        this.extra = extra;
        base.addListDataListener(this);
    }

    public int getSize() {
        return base.getSize() + extra.length;
    }

    public Object getElementAt(int index) {
        int size = base.getSize();
        return index < size ? base.getElementAt(index) : extra[index - size];
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }
}
