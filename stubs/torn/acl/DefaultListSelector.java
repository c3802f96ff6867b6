/* Stand-in for torn.acl.DefaultListSelector of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A selector of the items of a list (see AbstractSelector); single selection unless set otherwise. */
public class DefaultListSelector extends AbstractSelector {
    private final JList list;

    public DefaultListSelector(JList list) {
        super(list);
        this.list = list;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                    componentSelectionChanged();
            }
        });
        list.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                dataChanged();
            }
            public void intervalRemoved(ListDataEvent e) {
                dataChanged();
            }
            public void contentsChanged(ListDataEvent e) {
                dataChanged();
            }
        });
    }

    public void setMultipleSelectionEnabled(boolean on) {
        list.setSelectionMode(on ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    public Object[] getSelectedItems() {
        return list.getSelectedValuesList().toArray();
    }

    protected Object getItemShown() {
        return list.getSelectedValue();
    }

    protected boolean showItem(Object item) {
        if (item == null) {
            list.clearSelection();
            return true;
        }
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++)
            if (same(model.getElementAt(i), item)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                return true;
            }
        return false;
    }

    protected Object getFirstItem() {
        return list.getModel().getSize() > 0 ? list.getModel().getElementAt(0) : null;
    }
}
