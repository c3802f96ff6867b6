/* Stand-in for torn.gui.ItemSelectionModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui;

import javax.swing.event.ChangeListener;

/** Holds one selected item (or null); listeners hear each change. */
public interface ItemSelectionModel {
    Object getSelectedItem();

    void setSelectedItem(Object item);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
