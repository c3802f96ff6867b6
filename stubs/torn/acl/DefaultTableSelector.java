/* Stand-in for torn.acl.DefaultTableSelector of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A selector of the items shown in the rows of a table, mapped by a TableRowMapper (see
 * AbstractSelector); single selection unless set otherwise.
 */
public class DefaultTableSelector extends AbstractSelector {
    private final JTable table;
    private final TableRowMapper mapper;

    public DefaultTableSelector(JTable table, TableRowMapper mapper) {
        super(table);
        this.table = table;
        this.mapper = mapper;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                    componentSelectionChanged();
            }
        });
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                dataChanged();
            }
        });
    }

    public TableRowMapper getTableRowMapper() {
        return mapper;
    }

    public void setMultipleSelectionEnabled(boolean on) {
        table.setSelectionMode(on ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    public Object[] getSelectedItems() {
        int[] rows = table.getSelectedRows();
        ArrayList items = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            Object item = mapper.getItemForRow(table.getModel(), rows[i]);
            if (item != null)
                items.add(item);
        }
        return items.toArray();
    }

    protected Object getItemShown() {
        int row = table.getSelectedRow();
        return row == -1 ? null : mapper.getItemForRow(table.getModel(), row);
    }

    protected boolean showItem(Object item) {
        if (item == null) {
            table.clearSelection();
            return true;
        }
        int row = mapper.getRowForItem(table.getModel(), item);
        if (row == -1 || row >= table.getRowCount())
            return false;
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        return true;
    }

    protected Object getFirstItem() {
        return table.getRowCount() > 0 ? mapper.getItemForRow(table.getModel(), 0) : null;
    }
}
