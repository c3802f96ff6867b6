/*
 * Runs the Pages module once against a jpalio schema, in a single test that browses, creates,
 * edits and grants privileges to a page and then tries to delete it. Each step is checked with
 * query on the JPAGES database. The seed holds a type Serwis under type 1, one object, one MIME
 * type, two privileges and a page Start. The new page therefore gets id 2, and each selection
 * frame resolves to row id 1.
 */
package designer;

import static designer.GuiTestSupport.*;
import static designer.ParametersModuleTest.chooseInSelectionFrame;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * The Pages module in the schema with p_tree_types: pages under TREE_TYPES, the form with MIME
 * type, header and flags, access by privileges, no parameter grid.
 */
class PagesJPalioTest {
    @Test
    void browseCreateEditPrivilegesAndDelete() throws Exception {
        // The context is kept so that refreshData can reload everything from the database later in
        // the test.
        designer.db.DBContext context = startLoggedIn("jpalio", "JPAGES",
            "INSERT INTO p_tree_types (id, parent_id, name) VALUES (2, 1, 'Serwis')",
            "INSERT INTO p_objects (id, type_id, name) VALUES (1, 1, 'Naglowek')",
            "INSERT INTO p_mime_types (id, name, value) VALUES (1, 'HTML', 'text/html')",
            "INSERT INTO p_privs (id, name) VALUES (1, 'Czytanie')",
            "INSERT INTO p_privs (id, name) VALUES (2, 'Pisanie')",
            "INSERT INTO p_pages (id, type_id, name) VALUES (1, 1, 'Start')");
        JInternalFrame module = openModule("Strony", "Strony");
        JTree tree = find(module, JTree.class, t -> true);
        JTable pages = find(module, JTable.class, t -> true);
        // No Parametry strony label may be found in this module's frame.
        assertNull(find(module, JLabel.class, l -> "Parametry strony".equals(l.getText())));
        selectNode(tree, "Serwis");
        waitFor(() -> pages.getRowCount() == 0);

        waitFor(() -> buttonNear(pages, "Dodaj").isEnabled());
        onEdt(() -> { buttonNear(pages, "Dodaj").doClick(); return null; });
        JTextField name = (JTextField) field(module, "Nazwa");
        // A new page takes the selected type Serwis (id 2), and all three flags start off.
        waitFor(() -> "Nowa strona".equals(name.getText()) && pages.getRowCount() == 1);
        assertEquals(List.of(List.of("2", "0", "0", "0")),
            query("JPAGES", "SELECT type_id, is_protected, is_no_refresh, is_binary FROM p_pages WHERE id = 2"));

        onEdt(() -> {
            name.setText("Logo");
            ((JCheckBox) field(module, "Strona binarna")).setSelected(true);
            // The header and MIME fields are filled through their selection frames, so each stores
            // id 1 of its single seeded row.
            fieldButton(module, "Nagłówek (Obiekt)").doClick();
            return null;
        });
        chooseInSelectionFrame("Naglowek");
        onEdt(() -> { fieldButton(module, "Typ MIME").doClick(); return null; });
        chooseInSelectionFrame("HTML");
        JList privs = (JList) field(module, "Dostępna przez przywileje");
        // Selecting index 1 of the privilege list stores priv_id 2 (Pisanie) when the page is
        // saved.
        onEdt(() -> { privs.setSelectedIndices(new int[] {1}); buttonNear(name, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("Logo", "1", "1", "1")),
            query("JPAGES", "SELECT name, mime_type_id, header_id, is_binary FROM p_pages WHERE id = 2"));
        assertEquals(List.of(List.of("2")), query("JPAGES", "SELECT priv_id FROM p_page_privs WHERE page_id = 2"));

        // After refreshData, Root shows both pages, and selecting Logo brings back its one
        // selected privilege.
        onEdt(() -> { context.refreshData(); return null; });
        selectNode(tree, "Root");
        waitFor(() -> pages.getRowCount() == 2);
        onEdt(() -> { pages.setRowSelectionInterval(0, 0); return null; });
        waitFor(() -> "Start".equals(name.getText()));
        onEdt(() -> { pages.setRowSelectionInterval(1, 1); return null; });
        waitFor(() -> "Logo".equals(name.getText()) && Arrays.equals(new int[] {1}, privs.getSelectedIndices()));

        // Deleting Logo is confirmed, but a message says other records refer to it, and the row
        // stays.
        clickLater(buttonNear(pages, "Usuń"));
        answer("Na pewno usunąć stronę - Logo", "Tak");
        answer("odwołują się do niego inne rekordy", "OK");
        assertEquals(List.of(List.of("1")), query("JPAGES", "SELECT COUNT(*) FROM p_pages WHERE id = 2"));
    }
}
