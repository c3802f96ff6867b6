/* Stand-in for torn.prefs.gui.TreeBasedPreferencesEditor of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;

/**
 * The node tree (by titles) beside the page of the chosen node, with OK, Cancel and Apply below.
 * A node the factory gives a page edits its whole subtree, so its children are not listed.
 */
public class TreeBasedPreferencesEditor extends PreferencesEditorPane {
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final JTree tree;

    public TreeBasedPreferencesEditor(Preferences root, PreferencesNodeEditorFactory factory) {
        super(root, factory);
        DefaultMutableTreeNode top = build(scratchpad.getPreferences());
        tree = new JTree(top);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        tree.addTreeSelectionListener(e -> {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            if (n != null)
                cards.show(cardPanel, String.valueOf(pages.indexOf(n.getUserObject())));
        });
        tree.setSelectionRow(0);

        final JButton applyButton = new JButton("Zastosuj");
        applyButton.setEnabled(false);
        applyButton.addActionListener(e -> {
            if (apply())
                fire("apply");
        });
        scratchpad.addChangeListener(e -> applyButton.setEnabled(scratchpad.getModificationState()));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        buttons.add(applyButton);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cardPanel);
        split.setDividerLocation(180);
        add(split, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private DefaultMutableTreeNode build(Preferences node) {
        Page page = createPage(node);
        cardPanel.add(page.pane, String.valueOf(pages.size() - 1));
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(page);
        if (page.editor == null) {
            for (Iterator it = node.getMetaData().getChildren().iterator(); it.hasNext();)
                treeNode.add(build(node.node(((NodeDescription) it.next()).getName())));
        }
        return treeNode;
    }

    void showPage(Page page) {
        for (int i = 0; i < tree.getRowCount(); i++)
            if (((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject() == page)
                tree.setSelectionRow(i);
    }
}
