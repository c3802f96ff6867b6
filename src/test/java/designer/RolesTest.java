/*
 * Drives the Roles module through its GUI against a seeded ROLES database and checks each step in
 * the p_roles table. One test runs in a fixed order: it checks the page list of a role, then adds
 * a child role under Admin and renames it. It then moves that role under Redaktor, refuses a paste
 * that would put Admin under its own descendant, and deletes the new role. Later steps find the
 * role by its new name. The query by id 3 returning Gosc shows that the new role took the id after
 * the two seeded rows.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/** The Roles module: the role tree with the pages of a role; roles made, edited, moved and deleted. */
class RolesTest {
    @Test
    void roleTreeCreateEditMoveDeleteAndNoCycle() throws Exception {
        startLoggedIn("classic", "ROLES",
            "INSERT INTO p_roles (id, parent_id, name) VALUES (1, NULL, 'Admin')",
            "INSERT INTO p_roles (id, parent_id, name) VALUES (2, 1, 'Redaktor')",
            "INSERT INTO p_pages (id, type_id, name) VALUES (1, 1, 'Start')",
            "INSERT INTO p_pages (id, type_id, name) VALUES (2, 1, 'Panel')",
            "INSERT INTO p_page_roles (page_id, role_id) VALUES (1, 2)");
        JInternalFrame module = openModule("Role", "Role");
        JTree tree = find(module, JTree.class, t -> true);
        JList pages = find(module, JList.class, l -> true);
        selectNode(tree, "Redaktor");
        // Only page 1 is linked to role 2 in p_page_roles, so selecting Redaktor must list exactly
        // one page, Start.
        waitFor(() -> pages.getModel().getSize() == 1 && "Start".equals(pages.getModel().getElementAt(0).toString()));

        selectNode(tree, "Admin");
        clickLater(buttonNear(tree, "Dodaj"));
        JFrame create = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj rolę".equals(f.getTitle())));
        onEdt(() -> { ((JTextField) field(create, "Nazwa")).setText("Gość"); button(create, "OK").doClick(); return null; });
        // Admin was the selected node when Dodaj was pressed, so the new role's parent_id is
        // Admin's id, 1.
        assertEquals(List.of(List.of("1")), query("ROLES", "SELECT parent_id FROM p_roles WHERE name = 'Gość'"));

        selectNode(tree, "Gość");
        JTextField name = (JTextField) field(module, "Nazwa");
        // Waits until the editor shows the selected role before the name is changed and saved.
        waitFor(() -> "Gość".equals(name.getText()));
        onEdt(() -> { name.setText("Gosc"); button(module, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("Gosc")), query("ROLES", "SELECT name FROM p_roles WHERE id = 3"));

        selectNode(tree, "Gosc");
        onEdt(() -> { buttonNear(tree, "Wytnij").doClick(); return null; });
        selectNode(tree, "Redaktor");
        onEdt(() -> { buttonNear(tree, "Wklej").doClick(); return null; });
        assertEquals(List.of(List.of("2")), query("ROLES", "SELECT parent_id FROM p_roles WHERE id = 3"));
        // Gosc is now a child of Redaktor; expanding that row lets Gosc appear as a tree row for
        // the selections that follow.
        onEdt(() -> { tree.expandRow(tree.getLeadSelectionRow()); return null; });

        // Admin cannot go under its own descendant
        selectNode(tree, "Admin");
        onEdt(() -> { buttonNear(tree, "Wytnij").doClick(); return null; });
        selectNode(tree, "Gosc");
        clickLater(buttonNear(tree, "Wklej"));
        answer("Zależność cykliczna", "OK");
        // The refused paste leaves Admin's parent_id NULL. Arrays.asList is used because List.of
        // rejects null elements.
        assertEquals(List.of(Arrays.asList((String) null)), query("ROLES", "SELECT parent_id FROM p_roles WHERE id = 1"));

        selectNode(tree, "Gosc");
        waitFor(() -> "Gosc".equals(name.getText()));
        clickLater(buttonNear(tree, "Usuń"));
        answer("Na pewno usunąć rolę - Gosc", "Tak");
        // Deleting is confirmed with Tak, and no row with id 3 is left.
        assertEquals(List.of(List.of("0")), query("ROLES", "SELECT COUNT(*) FROM p_roles WHERE id = 3"));
    }
}
