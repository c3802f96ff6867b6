package designer.modules.object;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;

import torn.editor.context.EditContext;

/**
 * Model danych do listy pokazujacej zmodyfikowane obiekty.
 *
 * Model uaktualnia sie przy kazdej zmianie stanu modyfikacji w kontekscie
 * edycji, dopoki ma zarejestrowane listenery.
 */
class ModifiedItems extends AbstractListModel implements ChangeListener {

	private final EditContext context; 
	
	Object[] items;

	private final JButton button;
	
	ModifiedItems(EditContext context, JButton button) {
		this.context = context;
		this.button = button;
		// Filled at construction so getSize works before any listener is registered.
		update();
	}

	public int getSize() {
		return items.length;
	}

	public Object getElementAt(int index) {
		return items[index];
	}

	public void addListDataListener(ListDataListener listener) {
		// przy pierwszym listenerze zaczynamy nasluchiwac zmian w kontekscie
		if(listenerList.getListenerCount() == 0) {
			context.addModificationStateListener(this);
		}
		super.addListDataListener(listener);
	}

	/**
	 * Once the last listener is gone, the model stops listening to the context, so it no longer
	 * holds the context's reference and its items go stale until a listener is added again.
	 */
	public void removeListDataListener(ListDataListener listener) {
		super.removeListDataListener(listener);
		if(listenerList.getListenerCount() == 0) {
			context.removeModificationStateListener(this);
		}
	}

	public void stateChanged(ChangeEvent e) {
		update();
	}

	void update() {
		items = context.getModifiedItemList();
		button.setEnabled(items.length > 0);
		// Integer.MAX_VALUE is used as the end index so the event covers the whole list whatever
		// its length was before.
		fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}
}
