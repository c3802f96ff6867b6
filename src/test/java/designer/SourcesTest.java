/*
 * Checks the Sources module: a type tree whose selection filters a table of sources, with an
 * editor for the chosen item. It first builds the tree and table selectors on the EDT while a
 * database call is held open on another thread, and checks that both show the data once that call
 * ends. It then opens the module and checks the subtype filtering preference, and creates a type
 * and refuses an empty name. Next it creates and renames a source, and moves and copies the type,
 * checking p_source_types and p_sources after each step. DATA is reused by other test classes.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.gui.GenericComponents;
import torn.bo.DBException;

/** The Sources module: the type tree with the sources of the chosen type; types and sources made, edited, moved, copied. */
class SourcesTest {
    /**
     * Types Tabele and Widoki sit under type 1, and Slowniki under Tabele. Source Klienci has type
     * Tabele, and Kraje has type Slowniki.
     */
    static final String[] DATA = {
        "INSERT INTO p_source_types (id, parent_id, name) VALUES (2, 1, 'Tabele')",
        "INSERT INTO p_source_types (id, parent_id, name) VALUES (3, 1, 'Widoki')",
        "INSERT INTO p_source_types (id, parent_id, name) VALUES (4, 2, 'Slowniki')",
        "INSERT INTO p_sources (id, type_id, name, table_name, column_name) VALUES (1, 2, 'Klienci', 'klienci', 'id')",
        "INSERT INTO p_sources (id, type_id, name, table_name, column_name) VALUES (2, 4, 'Kraje', 'kraje', 'kod')"};

    @Test
    void typeTreeWithSourcesAndTheirEditing() throws Exception {
        DBContext context = startLoggedIn("classic", "SRC", DATA);

        // a tree and a table read while a query runs show the data once it ends
        CountDownLatch running = new CountDownLatch(1);
        // The latch tells the main thread that the call has started; the semaphore holds the call
        // open until the selectors are built.
        Semaphore release = new Semaphore(0);
        Thread query = new Thread(() -> {
            try {
                // The callback keeps execute from returning until release is called.
                context.getModule().execute(c -> { running.countDown(); release.acquireUninterruptibly(); return null; });
            } catch (DBException e) {
                // The lambda is a Runnable, which cannot throw the checked DBException, so it is
                // wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        });
        query.start();
        running.await();
        // Both selectors are created while the call on the other thread is still blocked.
        JTree typeTree = onEdt(() -> (JTree) GenericComponents.createDefaultTreeSelectorBase(context, "SOURCE_TYPES", "Typy", false).getPane());
        JTable sources = onEdt(() -> (JTable) GenericComponents.createDefaultTableSelectorBase(context, "SOURCES",
            context.container("SOURCES").createFilteredPerspective(null, true), false).getPane());
        boolean[] reloaded = new boolean[1];
        // The listener is added before the release. The table starts with 0 rows and must fire a
        // model event once the call ends.
        assertEquals(0, (int) onEdt(() -> { sources.getModel().addTableModelListener(e -> reloaded[0] = true); return sources.getRowCount(); }));
        release.release();
        query.join();
        assertEquals("Typy", onEdt(() -> typeTree.getPathForRow(0).getLastPathComponent().toString()));
        // After the blocked call ends, the first tree row is the root Typy and the table has
        // reloaded the two seeded sources.
        assertTrue(reloaded[0]);
        assertEquals(2, sources.getRowCount());

        JInternalFrame module = openModule("Źródła", "Źródła");
        JTree tree = find(module, JTree.class, t -> true);
        JTable table = find(module, JTable.class, t -> true);
        waitFor(() -> tree.getRowCount() == 5);
        selectNode(tree, "Tabele");
        waitFor(() -> table.getRowCount() == 2);
        // With subtypes included, Tabele lists Klienci and Kraje, since Kraje belongs to its
        // subtype Slowniki. Setting selecting-type-selects-subtypes to false leaves only Klienci.
        onEdt(() -> { torn.prefs.Preferences.getGlobalInstance().node("/gui/facilities").put("selecting-type-selects-subtypes", Boolean.FALSE); return null; });
        waitFor(() -> table.getRowCount() == 1 && "Klienci".equals(table.getValueAt(0, 1)));
        selectNode(tree, "Slowniki");
        waitFor(() -> table.getRowCount() == 1 && "Kraje".equals(table.getValueAt(0, 1)));

        // a type under Widoki; an empty name is refused
        selectNode(tree, "Widoki");
        // Widoki has no sources, so the table empties.
        waitFor(() -> table.getRowCount() == 0);
        clickLater(buttonNear(tree, "Dodaj"));
        JFrame create = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj typ źródeł".equals(f.getTitle())));
        // Pressing OK with the name left empty brings up the message that Nazwa cannot be empty.
        // The form stays open, so the name is then typed and OK pressed again.
        clickLater(button(create, "OK"));
        answer("Pole \"Nazwa\" nie może być puste", "OK");
        onEdt(() -> { ((JTextField) field(create, "Nazwa")).setText("Nowy"); button(create, "OK").doClick(); return null; });
        // The new type's parent_id is 3, Widoki, the node selected when Dodaj was pressed.
        assertEquals(List.of(List.of("3")), query("SRC", "SELECT parent_id FROM p_source_types WHERE name = 'Nowy'"));

        // a source of the new type, renamed in the editor
        waitFor(() -> buttonNear(table, "Dodaj").isEnabled());
        onEdt(() -> { buttonNear(table, "Dodaj").doClick(); return null; });
        JTextField name = (JTextField) field(module, "Nazwa");
        // A new source starts with the name Nowe źródło; the query below shows its table_name is
        // tabela.
        waitFor(() -> "Nowe źródło".equals(name.getText()));
        onEdt(() -> { name.setText("Faktury"); button(module, "Zapisz").doClick(); return null; });
        // s.id > 2 picks only the source added here, since the seeded sources have ids 1 and 2.
        assertEquals(List.of(List.of("Faktury", "tabela", "Nowy")),
            query("SRC", "SELECT s.name, s.table_name, t.name FROM p_sources s JOIN p_source_types t ON t.id = s.type_id WHERE s.id > 2"));

        // moved under Tabele, then copied under Widoki
        selectNode(tree, "Nowy");
        onEdt(() -> { buttonNear(tree, "Wytnij").doClick(); return null; });
        selectNode(tree, "Tabele");
        onEdt(() -> { buttonNear(tree, "Wklej").doClick(); return null; });
        // Cut and paste moved Nowy to parent 2, Tabele.
        assertEquals(List.of(List.of("2")), query("SRC", "SELECT parent_id FROM p_source_types WHERE name = 'Nowy'"));
        selectNode(tree, "Nowy");
        onEdt(() -> { buttonNear(tree, "Kopiuj").doClick(); return null; });
        selectNode(tree, "Widoki");
        onEdt(() -> { buttonNear(tree, "Wklej").doClick(); return null; });
        // Copy and paste adds a second Nowy under Widoki (3). The two rows come back ordered by
        // parent_id, as 2 and then 3.
        assertEquals(List.of(List.of("2"), List.of("3")), query("SRC", "SELECT parent_id FROM p_source_types WHERE name = 'Nowy' ORDER BY parent_id"));
    }
}
