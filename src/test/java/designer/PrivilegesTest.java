/*
 * Drives the Privileges module on a jPalio schema: selecting a privilege lists its pages. A new
 * privilege is then added through a form, renamed in the module's own field and saved, then
 * deleted after confirmation, and each step is checked against p_privs.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Privileges module (jPalio schema): the privilege list with the pages of a privilege; made, edited, deleted. */
class PrivilegesTest {
    @Test
    void privilegeListCreateEditDelete() throws Exception {
        // Only page 2 is linked to privilege 2, so selecting "Pisanie" should list just "Panel".
        startLoggedIn("jpalio", "PRIVS",
            "INSERT INTO p_pages (id, type_id, name) VALUES (1, 1, 'Start')",
            "INSERT INTO p_pages (id, type_id, name) VALUES (2, 1, 'Panel')",
            "INSERT INTO p_privs (id, name) VALUES (1, 'Czytanie')",
            "INSERT INTO p_privs (id, name) VALUES (2, 'Pisanie')",
            "INSERT INTO p_page_privs (page_id, priv_id) VALUES (2, 2)");
        JInternalFrame module = openModule("Przywileje", "Przywileje");
        JList privs = find(module, JList.class, l -> true);
        // The pages list is whichever list is not the privileges list.
        JList pages = find(module, JList.class, l -> l != privs);
        selectItem(privs, "Pisanie");
        waitFor(() -> pages.getModel().getSize() == 1 && "Panel".equals(pages.getModel().getElementAt(0).toString()));

        clickLater(button(module, "Dodaj"));
        JFrame create = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj przywilej".equals(f.getTitle())));
        onEdt(() -> { ((JTextField) field(create, "Nazwa")).setText("Admin"); button(create, "OK").doClick(); return null; });
        // The new privilege takes id 3, the next after the two seeded ones.
        assertEquals(List.of(List.of("3", "Admin")), query("PRIVS", "SELECT id, name FROM p_privs WHERE id > 2"));

        // The module's "Nazwa" field follows the selected privilege, and the new one ends up
        // selected after it is made.
        JTextField name = (JTextField) field(module, "Nazwa");
        waitFor(() -> "Admin".equals(name.getText()));
        onEdt(() -> { name.setText("Administracja"); button(module, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("Administracja")), query("PRIVS", "SELECT name FROM p_privs WHERE id = 3"));

        // Delete waits until the list selection shows the renamed privilege, since the
        // confirmation names it and the delete acts on the selection.
        waitFor(() -> "Administracja".equals(String.valueOf(privs.getSelectedValue())));
        clickLater(button(module, "Usuń"));
        answer("Na pewno usunąć przywilej - Administracja", "Tak");
        assertEquals(List.of(List.of("2")), query("PRIVS", "SELECT COUNT(*) FROM p_privs"));
    }
}
