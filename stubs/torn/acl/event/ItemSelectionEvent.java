/* Stand-in for torn.acl.event.ItemSelectionEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.event;

import java.util.EventObject;

/** The selected item of a selector changes (or is about to) from the old item to the new one. */
public class ItemSelectionEvent extends EventObject {
    private final Object oldItem;
    private final Object newItem;

    public ItemSelectionEvent(Object selector, Object oldItem, Object newItem) {
        super(selector);
        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    public Object getOldItem() {
        return oldItem;
    }

    public Object getNewItem() {
        return newItem;
    }
}
