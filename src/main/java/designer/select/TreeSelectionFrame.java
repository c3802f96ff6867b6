/*
 * Builds a window for choosing one entity of a type from a tree, with a quick-search button above
 * the tree. SelectionFrame.setupSelector wires OK, Cancel and double-click on the tree. The window
 * keeps the size that setupSelector sets.
 */
package designer.select;

import designer.db.DBContext;
import designer.gui.GenericComponents;
import designer.util.ActionFactory;
import designer.util.Names;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import torn.acl.DefaultTreeSelector;

/**
 * Okno wyboru elementu z drzewa (typów, ról), np. {@code new TreeSelectionFrame(context, "ROLES")}.
 */
public class TreeSelectionFrame extends SelectionFrame {

    public TreeSelectionFrame(DBContext context, Object type) {
        super("Wybierz: " + Names.getItemName(type, Names.SINGLE));
        DefaultTreeSelector selector = GenericComponents.createDefaultTreeSelectorBase(context, type, null, false);
        // The tree pane joins the frame's disposables.
        addDisposable(selector.getPane());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        top.add(ActionFactory.quickSearchButton(selector));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(top, BorderLayout.NORTH);
        pane.add(new JScrollPane(selector.getPane()), BorderLayout.CENTER);

        setupSelector(selector, pane, selector.getPane(), new Object[0]);
    }
}
