/* Stand-in for torn.gui.ListSorter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A sorted view of a list model. Items are compared by their text with the collator of the
 * default locale (case differences count last); items that are Comparable but not strings, such
 * as numbers, by compareTo; nulls come first. The order is worked out when first asked for and
 * again after each change of the wrapped model, which is passed on as a change of the whole list.
 */
public class ListSorter extends AbstractListModel implements ListDataListener {
    private final ListModel model;
    private final Comparator comparator = new ItemComparator();
    private int[] order;

    public ListSorter(ListModel model) {
        this.model = model;
        model.addListDataListener(this);
    }

    public int getSize() {
        return model.getSize();
    }

    public Object getElementAt(int index) {
        int[] o = getOrder();
        return index < o.length ? model.getElementAt(o[index]) : model.getElementAt(index);
    }

    private synchronized int[] getOrder() {
        if (order == null) {
            int size = model.getSize();
            final Object[] items = new Object[size];
            Integer[] indexes = new Integer[size];
            for (int i = 0; i < size; i++) {
                items[i] = model.getElementAt(i);
                indexes[i] = Integer.valueOf(i);
            }
            Arrays.sort(indexes, new Comparator() {
                public int compare(Object a, Object b) {
                    return comparator.compare(items[((Integer)a).intValue()], items[((Integer)b).intValue()]);
                }
            });
            order = new int[size];
            for (int i = 0; i < size; i++)
                order[i] = indexes[i].intValue();
        }
        return order;
    }

    private void modelChanged() {
        synchronized (this) {
            order = null;
        }
        fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }

    public void intervalAdded(ListDataEvent e) {
        modelChanged();
    }

    public void intervalRemoved(ListDataEvent e) {
        modelChanged();
    }

    public void contentsChanged(ListDataEvent e) {
        modelChanged();
    }

    static final class ItemComparator implements Comparator {
        private final Collator collator = Collator.getInstance();

        public int compare(Object a, Object b) {
            if (a == null || b == null)
                return a == null ? (b == null ? 0 : -1) : 1;
            if (a instanceof Comparable && !(a instanceof String) && a.getClass() == b.getClass())
                return ((Comparable)a).compareTo(b);
            return collator.compare(a.toString(), b.toString());
        }
    }
}
