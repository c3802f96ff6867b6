/* Stand-in for torn.acl.Selector of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import java.awt.Component;

import torn.acl.event.ItemSelectionListener;
import torn.acl.event.VetoableItemSelectionListener;
import torn.util.VetoException;

/**
 * A component in which the user selects an item (an entity of a list, table or tree). The
 * selected item is told to the listeners; vetoable listeners are asked first and may keep the
 * old item.
 */
public interface Selector {
    Component getPane();

    /** The selected item, or null. */
    Object getSelectedItem();

    /** All selected items (several where multiple selection is on). */
    Object[] getSelectedItems();

    void setSelectedItem(Object item) throws VetoException;

    void addItemSelectionListener(ItemSelectionListener listener);

    void addVetoableItemSelectionListener(VetoableItemSelectionListener listener);
}
