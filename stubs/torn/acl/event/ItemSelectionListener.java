/* Stand-in for torn.acl.event.ItemSelectionListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.event;

import java.util.EventListener;

/** Told after the selected item of a selector changed. */
public interface ItemSelectionListener extends EventListener {
    void selectedItemChanged(ItemSelectionEvent event);
}
