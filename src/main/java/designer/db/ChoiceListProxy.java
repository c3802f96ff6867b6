/*
 * Wraps another list model and re-fires its events with itself as the source, reading size and
 * elements straight from the wrapped model. It subscribes to the wrapped model only while it has
 * listeners of its own: the first listener added registers it, and removing the last one
 * unregisters it. Content changes are passed on only when index1 equals Integer.MAX_VALUE, while
 * additions and removals are always passed on.
 */
package designer.db;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ChoiceListProxy extends AbstractListModel implements ListDataListener
{
	private final ListModel model;
	private final DBContext context;
	
	ChoiceListProxy(DBContext context, ListModel model)
	{
		this.context = context;
		this.model = model;
	}
	
	public Object getElementAt(int index)
	{
		return model.getElementAt(index);
	}

	public int getSize()
	{
		return model.getSize();
	}

	public void contentsChanged(ListDataEvent e)
	{
		if (e.getIndex1() == Integer.MAX_VALUE)
			fireContentsChanged(this, e.getIndex0(), e.getIndex1());
	}

	public void intervalAdded(ListDataEvent e)
	{
		fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
	}

	public void intervalRemoved(ListDataEvent e)
	{
		fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
	}

	public void addListDataListener(ListDataListener l)
	{
		if (listenerList.getListenerCount() == 0)
			model.addListDataListener(this);

		super.addListDataListener(l);
	}
	
	public void removeListDataListener(ListDataListener l)
	{
		super.removeListDataListener(l);

		if (listenerList.getListenerCount() == 0)
			model.removeListDataListener(this);
	}
}
