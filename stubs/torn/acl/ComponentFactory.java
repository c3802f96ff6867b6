/* Stand-in for torn.acl.ComponentFactory of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import java.awt.Component;

import torn.acl.event.ItemSelectionListener;
import torn.acl.event.VetoableItemSelectionListener;
import torn.util.VetoException;

/** Helpers building selectors. */
public class ComponentFactory {
    /**
     * A selector doing what the given one does, with another pane (one holding the old pane
     * among other components, for example).
     */
    public static Selector replaceSelectorPane(final Selector selector, final Component pane) {
        return new Selector() {
            public Component getPane() {
                return pane;
            }
            public Object getSelectedItem() {
                return selector.getSelectedItem();
            }
            public Object[] getSelectedItems() {
                return selector.getSelectedItems();
            }
            public void setSelectedItem(Object item) throws VetoException {
                selector.setSelectedItem(item);
            }
            public void addItemSelectionListener(ItemSelectionListener listener) {
                selector.addItemSelectionListener(listener);
            }
            public void addVetoableItemSelectionListener(VetoableItemSelectionListener listener) {
                selector.addVetoableItemSelectionListener(listener);
            }
        };
    }

    /** An editor doing what the given one does, with another pane (as replaceSelectorPane). */
    public static Editor replaceEditorPane(final Editor editor, final Component pane) {
        return new Editor() {
            public void startEditing(Object item) {
                editor.startEditing(item);
            }
            public void stopEditing() {
                editor.stopEditing();
            }
            public void cancelEditing() throws VetoException {
                editor.cancelEditing();
            }
            public Component getPane() {
                return pane;
            }
        };
    }
}
