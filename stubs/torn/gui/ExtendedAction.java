/* Stand-in for torn.gui.ExtendedAction of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.AbstractAction;
import javax.swing.Action;

import torn.util.Property;

/**
 * An action built from a name and Properties, each put as an action value (for example
 * ("AcceleratorKey", keyStroke), ("SmallIcon", icon) or ("MenuItemIcon", icon)). A '&amp;' in the
 * name marks the mnemonic: it is removed from the name and the letter after it becomes the
 * action's mnemonic. Subclasses implement actionPerformed.
 */
public abstract class ExtendedAction extends AbstractAction {
    public ExtendedAction(String name, Property... properties) {
        super(GUIUtils.stripMnemonic(name));
        int index = GUIUtils.mnemonicIndex(name);
        if (index != -1) {
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(GUIUtils.mnemonicKey(name)));
            putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(index));
        }
        for (int i = 0; i < properties.length; i++)
            putValue(properties[i].getName(), properties[i].getValue());
    }
}
