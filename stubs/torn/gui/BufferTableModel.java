/* Stand-in for torn.gui.BufferTableModel of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Point;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model keeping the edits of another one: a written cell keeps its new value here (the
 * wrapped model is not written) until the buffer is dropped, which happens when the wrapped
 * model's number of rows changes. Writing null drops the cell's edit. Every edit is told to the
 * change listeners.
 */
public class BufferTableModel extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private final HashMap modified = new HashMap();
    private final EventListenerList changeListeners = new EventListenerList();
    private int rows;

    public BufferTableModel(TableModel model) {
        this.model = model;
        this.rows = model.getRowCount();
        model.addTableModelListener(this);
    }

    /** The value written to the cell, or null when the cell was not edited. */
    public Object getCellModifiedValue(int row, int column) {
        return modified.get(new Point(column, row));
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(ChangeListener.class, l);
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
        return model.isCellEditable(row, column);
    }

    public Object getValueAt(int row, int column) {
        Object value = getCellModifiedValue(row, column);
        return value != null ? value : model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column) {
        if (value == null)
            modified.remove(new Point(column, row));
        else
            modified.put(new Point(column, row), value);
        fireTableCellUpdated(row, column);
        ChangeEvent event = new ChangeEvent(this);
        ChangeListener[] ls = (ChangeListener[])changeListeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(event);
    }

    public void tableChanged(TableModelEvent e) {
        int count = model.getRowCount();
        if (count != rows || e.getFirstRow() == TableModelEvent.HEADER_ROW)
            modified.clear();
        rows = count;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }
}
