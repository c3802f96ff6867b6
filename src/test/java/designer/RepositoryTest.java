/*
 * Covers snapshot management in one session logged in once with modules.repository set, with the
 * Repository module and its table opened once and shared by every case. Helpers make objects and
 * snapshots directly through the context and Repository, on the EDT. Each case uses its own
 * snapshot names, so the cases do not depend on each other's order. Row 0 of SNAPSHOTS holds a
 * creation date that saving a repository table clears.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.db.Repository;
import designer.db.StubUtils;
import torn.bo.DBException;
import torn.bo.Entity;

/** The Repository module (snapshots) and its stored procedures, in a session with modules.repository=true. */
class RepositoryTest {
    static DBContext context;
    static JInternalFrame module;
    static JTable table;

    @BeforeAll
    static void logIn() throws Exception {
        // The property is set before logging in, since that session is the one the module must
        // appear in.
        System.setProperty("modules.repository", "true");
        context = startLoggedIn("jpalio", "R", "INSERT INTO p_privs (id, name) VALUES (1, 'Czytanie')");
        module = openModule("Repozytorium", "Zarządzanie repozytorium");
        table = find(module, JTable.class, t -> true);
    }

    /**
     * Makes an object of tree type 1 with the given name and TAG text and commits it; callers run
     * it on the EDT.
     */
    static Entity newObject(String name, String code) throws Exception {
        Entity object = context.container("OBJECTS").create();
        object.getRef("TYPE").set(context.container("TREE_TYPES").getByKey(Integer.valueOf(1)));
        object.setField("NAME", name);
        object.getLob("TAG").putString(code);
        context.commitChanges();
        return object;
    }

    static Entity snapshot(String name) throws Exception {
        return onEdt(() -> Repository.createSnapshot(context, name, ""));
    }

    @Test
    void createdSnapshotIsListedAndShownAndBadNamesAreRefused() throws Exception {
        clickLater(button(module, "Stwórz"));
        JDialog dialog = waitFor(() -> showingWindow(JDialog.class, d -> "Podaj opis migawki".equals(d.getTitle())));
        // An empty name and then a 41-character name are each refused with a message, and the
        // dialog stays open, so 40 characters is the most allowed.
        onEdt(() -> { ((JTextField) field(dialog, "Nazwa")).setText(""); return null; });
        clickLater(button(dialog, "OK"));
        answer("Pole \"Nazwa\" nie może być puste", "OK");
        onEdt(() -> { ((JTextField) field(dialog, "Nazwa")).setText("x".repeat(41)); return null; });
        clickLater(button(dialog, "OK"));
        answer("Pole \"Nazwa\" może mieć najwyżej 40 znaków", "OK");
        assertTrue(dialog.isShowing());
        onEdt(() -> {
            ((JTextField) field(dialog, "Nazwa")).setText("Pierwsza");
            ((JTextComponent) field(dialog, "Opis")).setText("przed zmianami");
            button(dialog, "OK").doClick();
            return null;
        });
        waitFor(() -> !dialog.isShowing());

        // Column 1 holds the creating user and column 2 a Date.
        selectRow(table, "Pierwsza");
        int row = table.getSelectedRow();
        assertEquals("ADMIN", table.getValueAt(row, 1));
        assertTrue(table.getValueAt(row, 2) instanceof Date);
        waitFor(() -> "Pierwsza".equals(((JTextField) field(module, "Nazwa")).getText()));
        assertEquals("ADMIN", ((JTextField) field(module, "Użytkownik")).getText());
        assertEquals("przed zmianami", ((JTextComponent) field(module, "Opis")).getText());
        // id > 0 leaves out row 0, which is not an ordinary snapshot.
        assertEquals(List.of(List.of("ADMIN", "przed zmianami")),
            query("R", "SELECT creation_user, description FROM p_snapshots WHERE id > 0 AND name = 'Pierwsza'"));
    }

    @Test
    void restoringAfterAChangeWarnsTwiceAndBringsTheChangedObjectBack() throws Exception {
        // The object and the snapshot come first; then a privilege is renamed through the module
        // and the object's TAG is changed, so that restoring must undo both.
        Entity object = onEdt(() -> newObject("first", "alpha beta"));
        snapshot("Przed");
        JInternalFrame privileges = openModule("Przywileje", "Przywileje");
        JList privs = find(privileges, JList.class, l -> true);
        selectItem(privs, "Czytanie");
        JTextField name = (JTextField) field(privileges, "Nazwa");
        waitFor(() -> "Czytanie".equals(name.getText()));
        onEdt(() -> { name.setText("Pisanie"); button(privileges, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("Pisanie")), query("R", "SELECT name FROM p_privs"));
        onEdt(() -> { object.getLob("TAG").putString("gamma"); context.commitChanges(); return null; });

        openModule("Repozytorium", "Zarządzanie repozytorium");
        selectRow(table, "Przed");
        clickLater(button(module, "Wczytaj"));
        answer("Na pewno chcesz zmienić zawartość PALIO na zawartość migawki Przed", "Tak");
        // A second warning about the latest change comes after the first confirmation, since there
        // were changes after the snapshot.
        answer("UWAGA ! Ostatnia zmiana PALIO nastąpiła", "Tak");
        // The open Privileges list refreshes after the restore, back to "Czytanie".
        waitFor(() -> privs.getModel().getSize() == 1 && "Czytanie".equals(String.valueOf(privs.getModel().getElementAt(0))));
        assertEquals(List.of(List.of("Czytanie")), query("R", "SELECT name FROM p_privs"));
        assertEquals("alpha beta", onEdt(() -> context.container("OBJECTS").getByKey(object.getKey()).getLob("TAG").getString()));
        // The SEARCH stub finds "alpha" in the restored text and returns the object's key.
        assertEquals(object.getKey().toString(), onEdt(() -> StubUtils.executeStub1(context, "SEARCH", new Object[] {"alpha"})));
    }

    @Test
    void deletedSnapshotLeavesTheListAndCannotBeRestored() throws Exception {
        // The entity is kept so that restoring it can be tried after the delete.
        Entity snapshot = snapshot("Stara");
        selectRow(table, "Stara");
        clickLater(button(module, "Usuń"));
        answer("Na pewno chcesz usunąć migawkę Stara", "Tak");
        waitFor(() -> rowOf(table, "Stara") < 0);
        assertEquals(List.of(List.of("0")), query("R", "SELECT COUNT(*) FROM p_snapshots WHERE name = 'Stara'"));
        // the copy is gone: restoring fails
        assertThrows(DBException.class, () -> onEdt(() -> { Repository.restoreSnapshot(context, snapshot); return null; }));
    }

    @Test
    void savingARepositoryTableClearsTheLatestStateDateAndMovesTheLastModificationDate() throws Exception {
        onEdt(() -> {
            Entity object = newObject("third", "x");
            // SNAPSHOTS is not a repository table: saving only it keeps row 0's date
            context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).setField("CREATION_DATE", new Date());
            context.commitChanges();
            context.refreshData();
            assertNotNull(context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).getField("CREATION_DATE"));
            Date before = Repository.getLastModificationDate(context);

            // The pause keeps the new modification date strictly after the one taken before it.
            Thread.sleep(20);
            context.container("OBJECTS").getByKey(object.getKey()).setField("NAME", "changed");
            context.commitChanges();
            context.refreshData();
            // Saving OBJECTS, a repository table, clears row 0's date and moves the last
            // modification date forward.
            assertNull(context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).getField("CREATION_DATE"));
            assertTrue(Repository.getLastModificationDate(context).after(before));
            return null;
        });
    }
}
