/* Stand-in for the common part of the selectors of torn.acl (DefaultListSelector,
   DefaultTableSelector, DefaultTreeSelector) of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.acl.event.VetoableItemSelectionListener;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.util.VetoException;

/**
 * A selector over a Swing component. The selector keeps the selected item itself; the
 * component only shows it. Changes of the component (its selection or its data) are handled
 * once the current event is over:
 * <ul>
 * <li>after a change of the data the selected item is shown again (entities are matched by
 * container and key, so a reloaded entity counts as the same); when it is gone, nothing is
 * selected, or with auto-selection the first item;</li>
 * <li>after the user selected another item, the vetoable listeners are asked; a veto puts the
 * old item back.</li>
 * </ul>
 */
public abstract class AbstractSelector implements Selector {
    private final Component pane;
    private final ArrayList listeners = new ArrayList();
    private final ArrayList vetoableListeners = new ArrayList();
    private Object selectedItem;
    private boolean autoSelection;
    private boolean updating;
    private boolean syncPending;
    private boolean dataChanged;

    protected AbstractSelector(Component pane) {
        this.pane = pane;
    }

    /** The item the component shows as selected, or null. */
    protected abstract Object getItemShown();

    /** Makes the component show the item (null: nothing) selected; false when it has no such item. */
    protected abstract boolean showItem(Object item);

    /** The first item of the component, or null. */
    protected abstract Object getFirstItem();

    /** Called before the selection is shown again after a change of the data. */
    protected void restoreView() {
    }

    public Component getPane() {
        return pane;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    /** With auto-selection, the first item is selected whenever nothing is. */
    public void setAutoSelectionEnabled(boolean on) {
        autoSelection = on;
        if (on)
            schedule(true);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener) {
        listeners.remove(listener);
    }

    public void addVetoableItemSelectionListener(VetoableItemSelectionListener listener) {
        vetoableListeners.add(listener);
    }

    public void setSelectedItem(Object item) throws VetoException {
        item = current(item);
        Object old = selectedItem;
        if (!same(item, old)) {
            fireWillChange(old, item);
            selectedItem = item;
        }
        show(item);
        if (!same(item, old))
            fireChanged(old, item);
    }

    /** Entities of one container with equal keys are the same item. */
    protected static boolean same(Object a, Object b) {
        if (a == b)
            return true;
        if (!(a instanceof Entity) || !(b instanceof Entity))
            return a != null && a.equals(b);
        Entity x = (Entity)a, y = (Entity)b;
        return x.getContainer() == y.getContainer() && x.getKey().equals(y.getKey());
    }

    /** The valid entity for a discarded one (null if it is gone), any other item as it is. */
    static Object current(Object item) {
        if (item instanceof Entity && ((Entity)item).getState() == Entity.DISCARDED)
            try {
                return ((Entity)item).getContainer().getByKey(((Entity)item).getKey(), false);
            } catch (DBException e) {
                return null;
            }
        return item;
    }

    private boolean show(Object item) {
        boolean wasUpdating = updating;
        updating = true;
        try {
            return showItem(item);
        } finally {
            updating = wasUpdating;
        }
    }

    /** Subclasses call this when the component's selection changed. */
    protected void componentSelectionChanged() {
        if (!updating)
            schedule(false);
    }

    /** Subclasses call this when the component's data changed. */
    protected void dataChanged() {
        schedule(true);
    }

    private void schedule(boolean data) {
        dataChanged |= data;
        if (syncPending)
            return;
        syncPending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                syncPending = false;
                boolean data = dataChanged;
                dataChanged = false;
                if (data)
                    resync();
                else
                    userSelection();
            }
        });
    }

    private void userSelection() {
        Object item = getItemShown();
        if (same(item, selectedItem))
            return;
        Object old = selectedItem;
        try {
            fireWillChange(old, item);
        } catch (VetoException e) {
            show(old);
            return;
        }
        selectedItem = item;
        fireChanged(old, item);
    }

    private void resync() {
        restoreView();
        Object old = selectedItem;
        Object item = current(old);
        if (item != null && !show(item))
            item = null;
        if (item == null && autoSelection) {
            item = getFirstItem();
            if (item != null && !show(item))
                item = null;
        }
        if (item == null)
            show(null);
        selectedItem = item;
        if (!same(item, old))
            fireChanged(old, item);
    }

    private void fireWillChange(Object oldItem, Object newItem) throws VetoException {
        ItemSelectionEvent event = new ItemSelectionEvent(this, oldItem, newItem);
        Object[] ls = vetoableListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((VetoableItemSelectionListener)ls[i]).selectedItemWillChange(event);
    }

    private void fireChanged(Object oldItem, Object newItem) {
        ItemSelectionEvent event = new ItemSelectionEvent(this, oldItem, newItem);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((ItemSelectionListener)ls[i]).selectedItemChanged(event);
    }
}
