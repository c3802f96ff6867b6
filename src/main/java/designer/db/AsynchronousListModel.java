/*
 * Gates a ListModel so that, during a query, getSize answers 0 and getElementAt answers null.
 * Otherwise each call delegates with isQueried raised. Listeners are registered both on the
 * wrapped model and locally, so they receive its own events plus the full-range content change
 * fired after a refused read.
 */
package designer.db;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

class AsynchronousListModel extends AsynchronousDataAccessAdapter.AsynchronousDataModel
		implements ListModel
{
	ListenerList listenerList;
	private final ListModel model;
	private final AsynchronousDataAccessAdapter adapter;

	AsynchronousListModel(AsynchronousDataAccessAdapter adapter, ListModel model)
	{
		adapter.super();
		this.adapter = adapter;
		this.model = model;
		listenerList = new ListenerList();
	}

/****************************** ListModel interface implementation ******************************/

	public int getSize()
	{
		// A refused read returns an empty list and marks returnedInvalidData, so a refresh follows
		// when the query ends.
		if (! mayQueryData())
			return 0;

		try 
		{
			isQueried = true;
			return model.getSize();
		}
		finally
		{
			isQueried = false;
		}
	}
	public Object getElementAt(int index)
	{
		if (! mayQueryData())
			return null;

		try
		{
			isQueried = true;
			return model.getElementAt(index);
		}
		finally
		{
			isQueried = false;
		}
	}
	public void addListDataListener(ListDataListener l)
	{
		// The listener goes on both lists: the wrapped model delivers its normal changes, and the
		// local list lets fireContentChanged reach it.
		listenerList.add(l);
		model.addListDataListener(l);
	}
	public void removeListDataListener(ListDataListener l)
	{
		listenerList.remove(l);
		model.removeListDataListener(l);
	}

	void fireContentChanged()
	{
		// The range 0 to Integer.MAX_VALUE marks every index as changed, because the previous size
		// the views saw may have been the placeholder 0.
		listenerList.dispatchEvent(EventDispatchers.listDataEventDispatcher,
				new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE));
	}

}
