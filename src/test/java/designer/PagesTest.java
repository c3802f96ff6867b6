/*
 * Drives the Pages module in the classic schema through ordered tests. The tests share one login
 * and the module frame, page-type tree and page table kept in static fields, so each starts from
 * the data the earlier ones left: the page made in the second test gets id 4, and the fourth test
 * rewrites Start's parameter rows. showPage and tab move the screen to a page and a tab, and the
 * checks read rows back with query on PAGES. The seed holds types Portal and Sklep, two objects,
 * two roles, a source Klienci, three pages, one page parameter, one param row and one page role.
 */
package designer;

import static designer.GuiTestSupport.*;
import static designer.ParametersModuleTest.chooseInSelectionFrame;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Pages module in the classic schema: a test per job, on one started program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PagesTest {
    static final String SID = "PAGES";
    /**
     * Kept so that tests can call refreshData and reload from the database.
     */
    static designer.db.DBContext context;
    static JInternalFrame module;
    static JTree tree;
    static JTable pages;

    @BeforeAll
    static void start() throws Exception {
        context = startLoggedIn("classic", SID,
            "INSERT INTO p_page_types (id, parent_id, name) VALUES (2, 1, 'Portal')",
            "INSERT INTO p_page_types (id, parent_id, name) VALUES (3, 2, 'Sklep')",
            "INSERT INTO p_objects (id, type_id, name) VALUES (1, 1, 'Naglowek')",
            "INSERT INTO p_objects (id, type_id, name) VALUES (2, 1, 'Tresc')",
            "INSERT INTO p_roles (id, parent_id, name) VALUES (1, NULL, 'Admin')",
            "INSERT INTO p_roles (id, parent_id, name) VALUES (2, 1, 'Gosc')",
            "INSERT INTO p_source_types (id, parent_id, name) VALUES (2, 1, 'Tabele')",
            "INSERT INTO p_sources (id, type_id, name, table_name, column_name) VALUES (1, 2, 'Klienci', 'klienci', 'id')",
            "INSERT INTO p_pages (id, type_id, name, body_id) VALUES (1, 2, 'Start', 2)",
            "INSERT INTO p_pages (id, type_id, name) VALUES (2, 3, 'Koszyk')",
            "INSERT INTO p_pages (id, type_id, name) VALUES (3, 1, 'Pusta')",
            "INSERT INTO p_page_params (id, page_id, name, value) VALUES (1, 1, 'lang', 'pl')",
            "INSERT INTO p_params (id, param_nr, row_id, page_id, source_id, object_id) VALUES (1, 1, 5, 1, 1, 2)",
            "INSERT INTO p_page_roles (page_id, role_id) VALUES (2, 1)");
        module = openModule("Strony", "Strony");
        tree = find(module, JTree.class, t -> true);
        // The page table is the one whose column 1 is Nazwa, which tells it apart from the
        // parameter tables in the same module.
        pages = find(module, JTable.class, t -> "Nazwa".equals(t.getColumnName(1)));
    }

    /** Shows the page: its type in the tree, then its row in the table; waits for the editor to show it. */
    static void showPage(String type, String page) throws Exception {
        // A type shows the pages of its subtypes too: Portal lists Start and Koszyk, which sits
        // under Sklep.
        selectNode(tree, type);
        JTextField name = (JTextField) field(module, "Nazwa");
        // A page that is already shown returns at once. Otherwise its row is selected, and the
        // check is repeated until the name field shows it.
        waitFor(() -> {
            if (page.equals(name.getText()))
                return true;
            for (int i = 0; i < pages.getRowCount(); i++)
                if (page.equals(pages.getValueAt(i, 1)) && pages.getSelectedRow() != i)
                    pages.setRowSelectionInterval(i, i);
            return false;
        });
    }

    static void tab(String title) throws Exception {
        onEdt(() -> {
            JTabbedPane tabs = find(module, JTabbedPane.class, t -> true);
            // The tab is found by its title, not by a fixed index.
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return null;
        });
    }

    @Test
    @Order(1)
    void browseTypesFilterPagesAndTheEditorShowsTheChosenOne() throws Exception {
        // Sklep shows only Koszyk, and Portal shows two rows: Start, and Koszyk from its subtype
        // Sklep.
        selectNode(tree, "Sklep");
        waitFor(() -> pages.getRowCount() == 1 && "Koszyk".equals(pages.getValueAt(0, 1)));
        selectNode(tree, "Portal");
        waitFor(() -> pages.getRowCount() == 2);
        showPage("Portal", "Start");
        // Start's body_id 2 shows as object Tresc in the Body combo box.
        assertEquals("Tresc", onEdt(() -> String.valueOf(((JComboBox) field(module, "Body")).getSelectedItem())));
        assertEquals("Portal", onEdt(() -> String.valueOf(((JComboBox) field(module, "Typ strony")).getSelectedItem())));
    }

    @Test
    @Order(2)
    void createAPageAndSaveItsPropertiesThroughTheValidator() throws Exception {
        selectNode(tree, "Sklep");
        waitFor(() -> buttonNear(pages, "Dodaj").isEnabled());
        onEdt(() -> { buttonNear(pages, "Dodaj").doClick(); return null; });
        JTextField name = (JTextField) field(module, "Nazwa");
        waitFor(() -> "Nowa strona".equals(name.getText()));
        // A new page under Sklep gets type_id 3, is public, and has both no-refresh flags off.
        assertEquals(List.of(List.of("3", "1", "0", "0")),
            query(SID, "SELECT type_id, is_public, get_no_refresh_order, put_no_refresh_order FROM p_pages WHERE name = 'Nowa strona'"));

        // The validator first rejects an empty name, then a Cel of 16 characters, one more than
        // the limit of 15. Each refusal is a message the test closes.
        onEdt(() -> { name.setText(""); return null; });
        clickLater(buttonNear(name, "Zapisz"));
        answer("Pole \"Nazwa\" nie może być puste", "OK");
        onEdt(() -> {
            name.setText("Kontakt");
            ((JTextField) field(module, "Cel")).setText("1234567890123456");
            return null;
        });
        clickLater(buttonNear(name, "Zapisz"));
        answer("Pole \"Cel\" może mieć najwyżej 15 znaków", "OK");
        onEdt(() -> {
            ((JTextField) field(module, "Cel")).setText("_blank");
            ((JCheckBox) field(module, "GET_NO_REFRESH_ORDER")).setSelected(true);
            fieldButton(module, "Title").doClick();
            return null;
        });
        chooseInSelectionFrame("Naglowek");
        onEdt(() -> { buttonNear(name, "Zapisz").doClick(); return null; });
        // Zapisz turns off once the save succeeds.
        waitFor(() -> !buttonNear(name, "Zapisz").isEnabled());
        // The new page has id 4, after the three seeded pages; title_id 1 is Naglowek, picked in
        // the selection frame.
        assertEquals(List.of(List.of("Kontakt", "_blank", "1", "1", "3")),
            query(SID, "SELECT name, target, title_id, get_no_refresh_order, type_id FROM p_pages WHERE id = 4"));
    }

    @Test
    @Order(3)
    void accessRolesAreStoredAndSurviveARefresh() throws Exception {
        showPage("Root", "Koszyk");
        tab("Dostęp");
        JList roles = (JList) field(module, "Dostępna dla ról");
        // Koszyk starts with its seeded role 1 (Admin) selected, which is the first list entry.
        waitFor(() -> Arrays.equals(new int[] {0}, roles.getSelectedIndices()));
        // Choosing index 1 replaces it with role 2, Gosc.
        onEdt(() -> { roles.setSelectedIndices(new int[] {1}); buttonNear(roles, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("2")), query(SID, "SELECT role_id FROM p_page_roles WHERE page_id = 2"));

        // After refreshData, showing another page and coming back reloads Koszyk, and index 1 must
        // still be selected.
        onEdt(() -> { context.refreshData(); return null; });
        showPage("Root", "Start");
        showPage("Root", "Koszyk");
        waitFor(() -> Arrays.equals(new int[] {1}, roles.getSelectedIndices()));
    }

    @Test
    @Order(4)
    void pageParametersAddEditSaveAndDelete() throws Exception {
        showPage("Root", "Start");
        JLabel title = find(module, JLabel.class, l -> "Parametry strony".equals(l.getText()));
        // The grid is searched for in the grandparent of its title label, the panel that holds
        // both.
        JTable grid = find(title.getParent().getParent(), JTable.class, t -> true);
        waitFor(() -> grid.getRowCount() == 1 && "lang".equals(grid.getValueAt(0, 0)));

        clickLater(buttonNear(grid, "Dodaj"));
        JFrame form = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj parametr".equals(f.getTitle())));
        onEdt(() -> {
            ((JTextField) field(form, "Nazwa")).setText("kolor");
            ((JTextField) field(form, "Wartość")).setText("red");
            button(form, "OK").doClick();
            return null;
        });
        waitFor(() -> grid.getRowCount() == 2);
        assertEquals(List.of(List.of("1", "kolor", "red")), query(SID, "SELECT page_id, name, value FROM p_page_params WHERE id <> 1"));

        // Row 0's value becomes en and row 1's column 2 (row_id) becomes 9. Editing column 3 of
        // row 1 opens the selection frame, where Klienci (source id 1) is chosen.
        onEdt(() -> { grid.setValueAt("en", 0, 1); grid.setValueAt(9, 1, 2); grid.editCellAt(1, 3); return null; });
        chooseInSelectionFrame("Klienci");
        onEdt(() -> { buttonNear(grid, "Zapisz").doClick(); return null; });
        // Only the edited cells change: lang keeps null row and source ids, and kolor gets 9 and
        // 1.
        assertEquals(List.of(Arrays.asList("lang", "en", null, null), List.of("kolor", "red", "9", "1")),
            query(SID, "SELECT name, value, row_id, source_id FROM p_page_params ORDER BY id"));

        onEdt(() -> { grid.setRowSelectionInterval(0, 0); return null; });
        waitFor(() -> buttonNear(grid, "Usuń").isEnabled());
        clickLater(buttonNear(grid, "Usuń"));
        // Deleting the selected row 0, lang, is confirmed with Tak, so kolor is the only parameter
        // left, on screen and in the table.
        answer("Na pewno usunąć?", "Tak");
        waitFor(() -> grid.getRowCount() == 1 && "kolor".equals(grid.getValueAt(0, 0)));
        assertEquals(List.of(List.of("kolor")), query(SID, "SELECT name FROM p_page_params"));
    }

    @Test
    @Order(5)
    void theParametersTabListsTheParamsOfThePage() throws Exception {
        showPage("Root", "Start");
        tab("Parametry");
        // The Parametry tab's table is told apart by its five columns and Numer in column 1.
        JTable params = find(module, JTable.class, t -> t.getColumnCount() == 5 && "Numer".equals(t.getColumnName(1)));
        waitFor(() -> params.getRowCount() == 1);
        // The seeded p_params row shows param_nr 1, row_id 5, object Tresc (id 2) and source
        // Klienci.
        assertEquals(List.of(1, 5, "Tresc", "Klienci"), onEdt(() -> List.of(params.getValueAt(0, 1),
            params.getValueAt(0, 2), String.valueOf(params.getValueAt(0, 3)), String.valueOf(params.getValueAt(0, 4)))));
        showPage("Root", "Koszyk");
        waitFor(() -> params.getRowCount() == 0);
    }

    @Test
    @Order(6)
    void deleteAskesFirstAndAReferredPageStays() throws Exception {
        showPage("Root", "Koszyk");
        // Deleting Koszyk is confirmed, but a message says other records refer to it, and the row
        // stays.
        clickLater(buttonNear(pages, "Usuń"));
        answer("Na pewno usunąć stronę - Koszyk", "Tak");
        answer("odwołują się do niego inne rekordy", "OK");
        assertEquals(List.of(List.of("1")), query(SID, "SELECT COUNT(*) FROM p_pages WHERE id = 2"));

        showPage("Root", "Pusta");
        clickLater(buttonNear(pages, "Usuń"));
        answer("Na pewno usunąć stronę - Pusta", "Tak");
        // Pusta goes after confirming; the wait lasts until no row named Pusta remains in the
        // table.
        waitFor(() -> {
            for (int i = 0; i < pages.getRowCount(); i++)
                if ("Pusta".equals(pages.getValueAt(i, 1)))
                    return false;
            return true;
        });
        assertEquals(List.of(List.of("0")), query(SID, "SELECT COUNT(*) FROM p_pages WHERE id = 3"));
    }

    @Test
    @Order(7)
    void aParameterSaveTheDatabaseRefusesIsRolledBackAndSaveStaysOn() throws Exception {
        showPage("Root", "Koszyk");
        JLabel title = find(module, JLabel.class, l -> "Parametry strony".equals(l.getText()));
        JTable grid = find(title.getParent().getParent(), JTable.class, t -> true);
        clickLater(buttonNear(grid, "Dodaj"));
        JFrame form = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj parametr".equals(f.getTitle())));
        // The parameter is added with only a name, so its stored value is null.
        onEdt(() -> { ((JTextField) field(form, "Nazwa")).setText("a"); button(form, "OK").doClick(); return null; });
        waitFor(() -> grid.getRowCount() == 1);

        // The name becomes 101 characters long, a length the save then fails on.
        onEdt(() -> { grid.setValueAt("x".repeat(101), 0, 0); grid.setValueAt("b", 0, 1); return null; });
        clickLater(buttonNear(grid, "Zapisz"));
        answer("Operacja nie powiodła się", "OK");
        // After the failure Zapisz stays on, and the stored row is still a with a null value, so
        // the value b was not written either.
        assertTrue(onEdt(() -> buttonNear(grid, "Zapisz").isEnabled()));
        assertEquals(List.of(Arrays.asList("a", null)), query(SID, "SELECT name, value FROM p_page_params WHERE page_id = 2"));
        // With a short name, the same pending edits save as name b and value b.
        onEdt(() -> { grid.setValueAt("b", 0, 0); buttonNear(grid, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("b", "b")), query(SID, "SELECT name, value FROM p_page_params WHERE page_id = 2"));
    }
}
