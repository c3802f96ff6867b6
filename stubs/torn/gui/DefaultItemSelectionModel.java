/* Stand-in for torn.gui.DefaultItemSelectionModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** An ItemSelectionModel keeping the item as given; setting an equal item tells nobody. */
public class DefaultItemSelectionModel implements ItemSelectionModel {
    private final EventListenerList listeners = new EventListenerList();
    private Object selectedItem;

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        if (item == null ? selectedItem == null : item.equals(selectedItem))
            return;
        selectedItem = item;
        ChangeEvent event = new ChangeEvent(this);
        ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(event);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }
}
