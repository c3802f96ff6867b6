/*
 * Builds a selection window in two panes: a tree of categoryType entities on the left and a list
 * of itemType entities on the right. A CascadeSelector joins them, and its handler from
 * GenericComponents is given the same items perspective that the list shows. The list pane gets a
 * quick-search bar. SelectionFrame.setupSelector then adds the OK and Cancel handling.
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

import torn.acl.CascadeSelector;
import torn.acl.ComponentFactory;
import torn.acl.DefaultListSelector;
import torn.acl.DefaultTreeSelector;
import torn.bo.Perspective;

/**
 * Okno wyboru elementu z listy uporządkowanej drzewem kategorii: po lewej drzewo typów, po
 * prawej elementy wybranego typu (z podtypami, zgodnie z preferencją), np.
 * {@code new CategorizedSelectionFrame(context, "PAGES", "PAGE_TYPES")}.
 */
public class CategorizedSelectionFrame extends SelectionFrame {

    public CategorizedSelectionFrame(DBContext context, Object itemType, Object categoryType) {
        super("Wybierz: " + Names.getItemName(itemType, Names.SINGLE));
        DefaultTreeSelector categories = GenericComponents.createDefaultTreeSelectorBase(context, categoryType, "Wszystkie", false);
        // The tree pane joins the frame's disposables, and that same set is handed to the cascade
        // handler below through getDisposables.
        addDisposable(categories.getPane());

        // The list and the cascade handler share this one perspective, so the handler works on
        // exactly what the list displays.
        Perspective items = context.container(itemType).createFilteredPerspective(null, true);
        DefaultListSelector list = GenericComponents.createDefaultListSelectorBase(context, itemType, items, false);

        JPanel top = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        top.add(ActionFactory.quickSearchButton(list));
        JPanel listPane = new JPanel(new BorderLayout());
        listPane.add(top, BorderLayout.NORTH);
        listPane.add(new JScrollPane(list.getPane()), BorderLayout.CENTER);

        // replaceSelectorPane puts the list's own pane inside listPane, so the search bar stays
        // part of the cascade.
        CascadeSelector selector = new CascadeSelector(
            GenericComponents.addScroller(categories), ComponentFactory.replaceSelectorPane(list, listPane),
            GenericComponents.genericSelectorCascadeHandler(context, itemType, items, getDisposables()));

        // The list pane is the double-click target, so double-clicking an item chooses it. No
        // extra buttons are added.
        setupSelector(selector, selector.getPane(), list.getPane(), new Object[0]);
        // Must come after setupSelector, which sets its own 460x420 size.
        setSize(640, 440);
    }
}
