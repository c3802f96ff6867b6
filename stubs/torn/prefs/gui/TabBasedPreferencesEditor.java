/* Stand-in for torn.prefs.gui.TabBasedPreferencesEditor of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;

/**
 * A tab for each child node of the root (its page edits the child's whole subtree), with OK
 * (the default button) and Cancel below.
 */
public class TabBasedPreferencesEditor extends PreferencesEditorPane {
    private final JTabbedPane tabs = new JTabbedPane();

    public TabBasedPreferencesEditor(Preferences root, PreferencesNodeEditorFactory factory) {
        super(root, factory);
        Preferences copy = scratchpad.getPreferences();
        for (Iterator it = root.getMetaData().getChildren().iterator(); it.hasNext();) {
            Page page = createPage(copy.node(((NodeDescription) it.next()).getName()));
            tabs.addTab(page.toString(), page.pane);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(tabs, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public JButton getDefaultButton() {
        return okButton;
    }

    void showPage(Page page) {
        tabs.setSelectedIndex(pages.indexOf(page));
    }
}
