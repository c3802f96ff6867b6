/* Stand-in for torn.acl.event.VetoableItemSelectionListener of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.acl.event;

import java.util.EventListener;

import torn.util.VetoException;

/** Asked before the selected item of a selector changes; a VetoException keeps the old item. */
public interface VetoableItemSelectionListener extends EventListener {
    void selectedItemWillChange(ItemSelectionEvent event) throws VetoException;
}
