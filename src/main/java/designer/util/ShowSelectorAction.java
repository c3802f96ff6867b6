/*
 * Keyboard action that reopens a split pane collapsed by HideSelectorAction. It restores the
 * divider to its last location before the collapse.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.gui.ExtendedAction;
import torn.util.Property;

class ShowSelectorAction extends ExtendedAction {
    private final Utils.MySplitPane splitPane;

    ShowSelectorAction(String title, Property properties, Utils.MySplitPane splitPane) {
        super(title, properties);
        this.splitPane = splitPane;
    }

    public void actionPerformed(ActionEvent e) {
        // A position of 1 or less counts as hidden, matching the 1 pixel that HideSelectorAction
        // sets.
        if (splitPane.getDividerLocation() <= 1)
            splitPane.setDividerLocation(splitPane.getLastDividerLocation());
    }
}
