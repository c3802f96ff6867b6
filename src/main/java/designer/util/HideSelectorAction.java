/*
 * Keyboard action that collapses the first side of a split pane. It moves the divider to 1 pixel,
 * the position that ShowSelectorAction treats as hidden.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.gui.ExtendedAction;
import torn.util.Property;

class HideSelectorAction extends ExtendedAction {
    private final Utils.MySplitPane splitPane;
    HideSelectorAction(String title, Property properties, Utils.MySplitPane splitPane) {
        super(title, properties);
        this.splitPane = splitPane;
    }
    public void actionPerformed(ActionEvent e) {
        // A divider already at 0 or 1 is left alone. This keeps the pane from being pushed back to
        // 1 again.
        if (splitPane.getDividerLocation() > 1)  {
            splitPane.setDividerLocation(1);
        }
    }
}
