/* Stand-in for torn.gui.TableSorter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A view of a table model with its rows sorted by one column (values compared as ListSorter
 * compares list items); unsorted until sort() is called. The order is worked out when first
 * needed and again after each change of the wrapped model (at once, or with delayed update on
 * the next read).
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private final Comparator comparator = new ListSorter.ItemComparator();
    private int column = -1;
    private boolean ascending = true;
    private boolean useDelayedUpdate;
    private int[] order;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public void setUseDelayedUpdate(boolean delayed) {
        useDelayedUpdate = delayed;
    }

    /** Sorts by the column (-1: the wrapped model's order); keepSorted has no further effect, the order is always kept. */
    public void sort(int column, boolean ascending, boolean keepSorted) {
        this.column = column;
        this.ascending = ascending;
        order = null;
        fireTableDataChanged();
    }

    public boolean isSortedAscending() {
        return ascending;
    }

    private synchronized int[] order() {
        if (order == null || order.length != model.getRowCount()) {
            int rows = model.getRowCount();
            Integer[] indexes = new Integer[rows];
            final Object[] keys = new Object[rows];
            for (int i = 0; i < rows; i++) {
                indexes[i] = Integer.valueOf(i);
                keys[i] = column == -1 ? null : model.getValueAt(i, column);
            }
            if (column != -1)
                Arrays.sort(indexes, new Comparator() {
                    public int compare(Object a, Object b) {
                        int c = comparator.compare(keys[((Integer)a).intValue()], keys[((Integer)b).intValue()]);
                        return ascending ? c : -c;
                    }
                });
            order = new int[rows];
            for (int i = 0; i < rows; i++)
                order[i] = indexes[i].intValue();
        }
        return order;
    }

    /** The row of the wrapped model shown at the row of this view. */
    public int getRootIndex(int sortedIndex) {
        int[] o = order();
        return sortedIndex >= 0 && sortedIndex < o.length ? o[sortedIndex] : sortedIndex;
    }

    /** The row of this view showing the row of the wrapped model, or -1. */
    public int getSortedIndex(int rootIndex) {
        int[] o = order();
        for (int i = 0; i < o.length; i++)
            if (o[i] == rootIndex)
                return i;
        return -1;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(getRootIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(getRootIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, getRootIndex(row), column);
    }

    public void tableChanged(TableModelEvent e) {
        synchronized (this) {
            order = null;
        }
        if (!useDelayedUpdate)
            order();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }
}
