/* Stand-in for torn.gui.DataModels of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.delegate.ValueAccess;

/**
 * Factories of Swing data models.
 */
public class DataModels {
    /**
     * A combo box model showing the items of the list model, whose selected item is kept in the
     * ValueAccess (set on selection, read back on each getSelectedItem).
     */
    public static ComboBoxModel createComboBoxModel(ListModel list, ValueAccess selection) {
        return new ListComboBoxModel(list, selection);
    }

    /** A combo box model of the items, the first one selected. */
    public static ComboBoxModel createComboBoxModel(Object[] items) {
        return new javax.swing.DefaultComboBoxModel(items);
    }

    static final class ListComboBoxModel implements ComboBoxModel {
        private final ListModel list;
        private final ValueAccess selection;
        private final EventListenerList listeners = new EventListenerList();

        ListComboBoxModel(ListModel list, ValueAccess selection) {
            this.list = list;
            this.selection = selection;
        }

        public int getSize() {
            return list.getSize();
        }

        public Object getElementAt(int index) {
            return list.getElementAt(index);
        }

        public Object getSelectedItem() {
            return selection.get();
        }

        /** Stores the item and tells the listeners the selection changed (an event of -1, -1). */
        public void setSelectedItem(Object item) {
            selection.set(item);
            ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
            ListDataListener[] ls = (ListDataListener[])listeners.getListeners(ListDataListener.class);
            for (int i = 0; i < ls.length; i++)
                ls[i].contentsChanged(e);
        }

        /** The listener hears selection changes from this model and item changes from the list. */
        public void addListDataListener(ListDataListener l) {
            listeners.add(ListDataListener.class, l);
            list.addListDataListener(l);
        }

        public void removeListDataListener(ListDataListener l) {
            listeners.remove(ListDataListener.class, l);
            list.removeListDataListener(l);
        }
    }
}
