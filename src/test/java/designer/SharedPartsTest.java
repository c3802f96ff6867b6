/*
 * Exercises GUI pieces reused across modules, using the SHARED database seeded with
 * SourcesTest.DATA. The test walks through the parameter form, where a selection frame with quick
 * search fills the Żródło field. It then uses the expand and collapse popup actions of the Sources
 * tree, the split pane's hide and show actions, and deletion of a source type that other rows
 * still refer to. It ends with two objects built directly on the EDT: a StandardFormFrame made
 * with REVERT_BUTTON, and a choice field with a null option over a plain list model. popupItem
 * opens the tree popup with a synthetic right-button release and clicks an item by its text.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import designer.select.SelectionFrame;
import designer.util.FormUtils;
import torn.bo.Entity;
import torn.gui.form.StandardForm;

/**
 * The shared parts: incremental search in the list of a popup selection frame whose choice fills
 * the field, expand / collapse all, hide / show the selector, and the message for deleting an
 * item still referred to.
 */
class SharedPartsTest {
    @Test
    void searchChooseExpandCollapseHideShowAndReferencedDelete() throws Exception {
        startLoggedIn("classic", "SHARED", SourcesTest.DATA);
        JInternalFrame params = openModule("Parametry", "Parametry");
        clickLater(button(params, "Dodaj"));
        JFrame form = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj parametr".equals(f.getTitle())));
        onEdt(() -> { fieldButton(form, "Żródło").doClick(); return null; });
        SelectionFrame frame = waitFor(() -> showingWindow(SelectionFrame.class, f -> true));
        JList list = find(frame, JList.class, l -> true);
        // The seeded data holds two sources, Klienci and Kraje, so the list is ready once both are
        // loaded.
        waitFor(() -> list.getModel().getSize() == 2);
        onEdt(() -> { find(frame, JButton.class, b -> "Szybkie wyszukiwanie".equals(b.getToolTipText())).doClick(); return null; });
        // The quick search field sits in a popup menu, so each showing window is searched for a
        // showing JPopupMenu and then for the text field inside it. Returning null keeps waitFor
        // polling.
        JTextField search = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JPopupMenu popup = w.isShowing() ? find(w, JPopupMenu.class, p -> p.isShowing()) : null;
                if (popup != null)
                    return find(popup, JTextField.class, t -> true);
            }
            return null;
        });
        onEdt(() -> { search.setText("kraj"); return null; });
        // Typing kraj must select Kraje in the list. The test then waits for OK to become enabled
        // before clicking it.
        waitFor(() -> "Kraje".equals(String.valueOf(list.getSelectedValue())));
        waitFor(() -> button(frame, "OK").isEnabled());
        onEdt(() -> { button(frame, "OK").doClick(); return null; });
        // The choice made in the selection frame is what the Żródło combo box of the form now
        // holds.
        assertEquals("Kraje", onEdt(() -> String.valueOf(((JComboBox) field(form, "Żródło")).getSelectedItem())));
        onEdt(() -> { button(form, "Anuluj").doClick(); return null; });

        JInternalFrame sources = openModule("Źródła", "Źródła");
        JTree tree = find(sources, JTree.class, t -> true);
        // The fully expanded tree has five rows; collapsing all from Root leaves two, and
        // expanding all brings back five.
        waitFor(() -> tree.getRowCount() == 5);
        selectNode(tree, "Root");
        popupItem(tree, "Zwiń wszystko");
        waitFor(() -> tree.getRowCount() == 2);
        popupItem(tree, "Rozwiń wszystko");
        waitFor(() -> tree.getRowCount() == 5);

        // The split pane is picked by its action map holding hideSelectorAction, not by its
        // position. Hiding puts the divider at 1, and showing moves it past 1 again.
        JSplitPane split = find(sources, JSplitPane.class, s -> s.getActionMap().get("hideSelectorAction") != null);
        onEdt(() -> { split.getActionMap().get("hideSelectorAction").actionPerformed(null); return null; });
        assertEquals(1, split.getDividerLocation());
        onEdt(() -> { split.getActionMap().get("showSelectorAction").actionPerformed(null); return null; });
        assertTrue(split.getDividerLocation() > 1);

        selectNode(tree, "Tabele");
        waitFor(() -> buttonNear(tree, "Usuń").isEnabled());
        clickLater(buttonNear(tree, "Usuń"));
        answer("Na pewno usunąć typ źródeł - Tabele", "Tak");
        // Two dialogs come in order: the delete confirmation, then the message that other records
        // refer to the type. Tabele is the type of Klienci and the parent of Slowniki. The count
        // of 1 afterwards shows the row was not deleted.
        answer("odwołują się do niego inne rekordy", "OK");
        assertEquals(List.of(List.of("1")), query("SHARED", "SELECT COUNT(*) FROM p_source_types WHERE name = 'Tabele'"));

        // a form frame asked for a revert button has one
        JFrame revertable = onEdt(() -> new designer.gui.StandardFormFrame("Forma", designer.gui.StandardFormFrame.REVERT_BUTTON) {{ setupFrame(); }});
        assertNotNull(button(revertable, "Przywróć"));

        // a choice field with the null option over a plain list gives back the entity chosen
        Entity[] all = onEdt(() -> Application.getActiveContext().container("SOURCES").createFilteredPerspective(null, true).getAll());
        StandardForm choice = onEdt(() -> {
            DefaultListModel plain = new DefaultListModel();
            plain.addAll(List.of(all));
            StandardForm f = new StandardForm();
            // The choice field is built over a plain DefaultListModel, with (Brak) as the null
            // option. After all[1] is set, the entity read back must carry the key of all[1].
            FormUtils.addChoiceFieldWithNullOption(f, "SOURCE", "Źródło", plain, "(Brak)", null, 0);
            f.setField("SOURCE", all[1]);
            return f;
        });
        assertEquals(all[1].getKey(), onEdt(() -> ((Entity) choice.getField("SOURCE")).getKey()));
    }

    /** Opens the popup menu of the tree (with its popup trigger) and chooses the item. */
    static void popupItem(JTree tree, String item) throws Exception {
        onEdt(() -> {
            // A MOUSE_RELEASED event with popupTrigger true and button 3, at (5, 5) in the tree,
            // is dispatched on the EDT to open the tree's popup menu.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // Each showing window is searched for a showing menu item with exactly this text. Null
        // keeps waitFor polling until the popup appears.
        JMenuItem menuItem = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JMenuItem m = w.isShowing() ? find(w, JMenuItem.class, i -> i.isShowing() && item.equals(i.getText())) : null;
                if (m != null)
                    return m;
            }
            return null;
        });
        onEdt(() -> { menuItem.doClick(); return null; });
    }
}
