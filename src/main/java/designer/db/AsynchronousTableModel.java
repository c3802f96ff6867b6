/*
 * Gates a TableModel the same way the list wrapper does. While a query runs, row count, cell reads
 * and cell writes are refused, answering 0, null or nothing. Column metadata always delegates
 * directly. Listeners live both on the wrapped model and locally, and a refused access leads to an
 * all-rows-changed event once the query finishes.
 */
package designer.db;

import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import torn.util.ListenerList;

class AsynchronousTableModel extends AsynchronousDataAccessAdapter.AsynchronousDataModel
		implements TableModel
{
	private final TableModel model;
	private final AsynchronousDataAccessAdapter adapter;
	/** The views' listeners, kept so fireContentChanged can reach them. */
	private final ListenerList listenerList = new ListenerList();

	AsynchronousTableModel(AsynchronousDataAccessAdapter adapter, TableModel model)
	{
		adapter.super();
		this.adapter = adapter;
		this.model = model;
	}

/****************************** TableModel interface implementation ******************************/

	public int getRowCount()
	{
		if (! mayQueryData())
			return 0;
		try
		{
			isQueried = true;
			return model.getRowCount();
		}
		finally
		{
			isQueried = false;
		}
	}
	/**
	 * Column metadata is not gated, so these calls reach the wrapped model even while a query
	 * runs.
	 */
	public int getColumnCount()
	{
		return model.getColumnCount();
	}
	public String getColumnName(int columnIndex)
	{
		return model.getColumnName(columnIndex);
	}
	public Class getColumnClass(int columnIndex)
	{
		return model.getColumnClass(columnIndex);
	}
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return model.isCellEditable(rowIndex, columnIndex);  
	}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (! mayQueryData())
			return null;
		try
		{
			isQueried = true;
			return model.getValueAt(rowIndex, columnIndex);  
		}
		finally
		{
			isQueried = false;
		}
	}
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// A write during a query is dropped silently, yet still sets returnedInvalidData, so views
		// get a full refresh afterwards.
		if (! mayQueryData())
			return;
		try
		{
			isQueried = true;
			model.setValueAt(value, rowIndex, columnIndex);  
		}
		finally
		{
			isQueried = false;
		}
	}
	public void addTableModelListener(TableModelListener l)
	{
		listenerList.add(l);
		model.addTableModelListener(l);
	}
	public void removeTableModelListener(TableModelListener l)
	{
		listenerList.remove(l);
		model.removeTableModelListener(l);
	}

	/**
	 * Listeners are called directly, not through a dispatcher, with the event built on the next
	 * line.
	 */
	void fireContentChanged()
	{
		// A TableModelEvent built with only a source means all row data changed while the column
		// structure stays the same.
		TableModelEvent e = new TableModelEvent(this);
		for (Iterator it = listenerList.iterator(); it.hasNext();)
			((TableModelListener) it.next()).tableChanged(e);
	}
}
