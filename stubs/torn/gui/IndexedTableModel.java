/* Stand-in for torn.gui.IndexedTableModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** A table model with a first column of row numbers (1, 2, ...) before the columns of another. */
public class IndexedTableModel extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private final String header;

    public IndexedTableModel(TableModel model, String header) {
        this.model = model;
        this.header = header;
        model.addTableModelListener(this);
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount() + 1;
    }

    public String getColumnName(int column) {
        return column == 0 ? header : model.getColumnName(column - 1);
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Integer.class : model.getColumnClass(column - 1);
    }

    public boolean isCellEditable(int row, int column) {
        return column > 0 && model.isCellEditable(row, column - 1);
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? Integer.valueOf(row + 1) : model.getValueAt(row, column - 1);
    }

    public void setValueAt(Object value, int row, int column) {
        if (column > 0)
            model.setValueAt(value, row, column - 1);
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }
}
