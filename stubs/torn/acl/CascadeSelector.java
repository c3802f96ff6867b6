/* Stand-in for torn.acl.CascadeSelector of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JSplitPane;

import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.acl.event.VetoableItemSelectionListener;
import torn.util.VetoException;

/**
 * A master selector and a detail selector whose items depend on the master's selection (types
 * and the items of the selected type, for example). The cascade's selected item is the
 * detail's. The handler adapts the detail to each new master item, and the master to an item
 * selected through the cascade. A master change that will change the detail's selection is
 * first put to the cascade's vetoable listeners, which may refuse it.
 */
public class CascadeSelector implements Selector {
    public interface CascadeHandler {
        /** Whether the detail's selection changes when the master's does. */
        boolean willDetailSelectionChange(CascadeSelector cs, Object oldMaster, Object newMaster);

        /** Makes the master select what the detail item needs. */
        void adjustMasterSelector(CascadeSelector cs, Object detail);

        /** Makes the detail show the items of the master item. */
        void adjustDetailSelector(CascadeSelector cs, Object master);
    }

    private final Selector master;
    private final Selector detail;
    private final CascadeHandler handler;
    private final ArrayList vetoableListeners = new ArrayList();
    private final Component pane;

    public CascadeSelector(Selector master, Selector detail, final CascadeHandler handler) {
        this.master = master;
        this.detail = detail;
        this.handler = handler;
        master.addVetoableItemSelectionListener(new VetoableItemSelectionListener() {
            public void selectedItemWillChange(ItemSelectionEvent event) throws VetoException {
                if (handler.willDetailSelectionChange(CascadeSelector.this, event.getOldItem(), event.getNewItem())) {
                    ItemSelectionEvent detailEvent = new ItemSelectionEvent(CascadeSelector.this, getSelectedItem(), null);
                    Object[] ls = vetoableListeners.toArray();
                    for (int i = 0; i < ls.length; i++)
                        ((VetoableItemSelectionListener)ls[i]).selectedItemWillChange(detailEvent);
                }
            }
        });
        master.addItemSelectionListener(new ItemSelectionListener() {
            public void selectedItemChanged(ItemSelectionEvent event) {
                handler.adjustDetailSelector(CascadeSelector.this, event.getNewItem());
            }
        });
        handler.adjustDetailSelector(this, master.getSelectedItem());
        pane = createPane(master, detail);
    }

    /** The pane of both selectors: the master to the left of the detail. */
    protected Component createPane(Selector master, Selector detail) {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master.getPane(), detail.getPane());
        split.setResizeWeight(0.4);
        return split;
    }

    public Selector getMasterSelector() {
        return master;
    }

    public Selector getDetailSelector() {
        return detail;
    }

    public Component getPane() {
        return pane;
    }

    public Object getSelectedItem() {
        return detail.getSelectedItem();
    }

    public Object[] getSelectedItems() {
        return detail.getSelectedItems();
    }

    /** Lets the handler adjust the master to the item, then selects the item in the detail. */
    public void setSelectedItem(Object item) throws VetoException {
        if (item != null)
            handler.adjustMasterSelector(this, item);
        detail.setSelectedItem(item);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        detail.addItemSelectionListener(listener);
    }

    public void addVetoableItemSelectionListener(VetoableItemSelectionListener listener) {
        vetoableListeners.add(listener);
        detail.addVetoableItemSelectionListener(listener);
    }
}
