/*
 * Tests, against a classic repository, inserting a package function picked from a tree of
 * packages, then the tool tip and the browse action on that function call in the code editor, and
 * finally the row layout of the full reference graph. Setup seeds three objects. It adds one page
 * whose title is object 1 and whose body is object 2, a module row, and the source lines of a
 * package spec and body. It then opens the Objects module, shows its Edycja tab and selects the
 * second object. Both tests therefore start with that object's code in the shared editor.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.functions.FunctionInfo;
import designer.parts.SourcePreviewPane;
import designer.tools.relgraph.GraphView;
import designer.tools.relgraph.ReferenceGraph;

/** The Objects module's tools of a classic repository: package functions and the graph from the pages' objects. */
class ObjectToolsClassicTest {
    static JInternalFrame module;
    /**
     * The editor is told apart from other editor panes by its browse-symbol-at-cursor action; both
     * tests act on it.
     */
    static JEditorPane code;

    @BeforeAll
    static void openObjects() throws Exception {
        // Each element ends in a newline and becomes one user_source row, numbered from 1 by the
        // loops below. The spec's function line is the text the tool tip is later expected to
        // show.
        String[] spec = {"PACKAGE tools AS\n", "  -- nothing\n", "  FUNCTION twice(n IN NUMBER, m IN NUMBER) RETURN NUMBER;\n", "END tools;\n"};
        String[] body = {"PACKAGE BODY tools AS\n", "  FUNCTION twice(n IN NUMBER, m IN NUMBER) RETURN NUMBER IS\n", "  BEGIN\n",
            "    RETURN 2 * n;\n", "  END;\n", "END tools;\n"};
        List<String> sql = new ArrayList<>(List.of(
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (1, 1, 'Title', 'x $*3')",
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (2, 1, 'Body', 'sum: $tools.twice(1, 2) ')",
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (3, 1, 'Part', 'y')",
            "INSERT INTO p_pages (id, type_id, name, title_id, body_id) VALUES (1, 1, 'Home', 1, 2)",
            "INSERT INTO p_modules (name) VALUES ('tools')"));
        // Each line is spliced into a quoted SQL literal, so no source line may contain a single
        // quote.
        for (int i = 0; i < spec.length; i++)
            sql.add("INSERT INTO user_source (name, type, line, text) VALUES ('TOOLS', 'PACKAGE', " + (i + 1) + ", '" + spec[i] + "')");
        for (int i = 0; i < body.length; i++)
            sql.add("INSERT INTO user_source (name, type, line, text) VALUES ('TOOLS', 'PACKAGE BODY', " + (i + 1) + ", '" + body[i] + "')");
        startLoggedIn("classic", "CLASSICTOOLS", sql.toArray(new String[0]));
        module = openModule("Obiekty", "Obiekty");
        JTable objects = onEdt(() -> find(module, JTable.class, t -> true));
        code = onEdt(() -> find(module, JEditorPane.class, p -> p.getActionMap().get("browse-symbol-at-cursor") != null));
        onEdt(() -> { JTabbedPane tabs = find(module, JTabbedPane.class, t -> t.indexOfTab("Edycja") >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab("Edycja")); return null; });
        waitFor(() -> objects.getRowCount() == 3);
        // Row 1 is expected to be Body, the only tag starting with "sum: ", and the next wait
        // confirms the pick.
        onEdt(() -> { objects.setRowSelectionInterval(1, 1); return null; });
        waitFor(() -> code.getText().startsWith("sum: "));
    }

    @Test
    void aFunctionChosenInTheTreeOfPackagesIsInsertedAndBrowsingAFunctionCallShowsIt() throws Exception {
        // With the caret at the end, the inserted call is appended after the tag's trailing space,
        // giving exactly the string awaited below.
        onEdt(() -> { code.setCaretPosition(code.getText().length()); return null; });
        clickLater(menuItem(module, "Wstaw", "Funkcję"));
        Window functions = window("Funkcje");
        JTree tree = onEdt(() -> find((Container) functions, JTree.class, t -> true));
        // The tree should show a single top row, which is expanded to reach the twice node.
        waitFor(() -> tree.getRowCount() == 1);
        onEdt(() -> { tree.expandRow(0); return null; });
        selectNode(tree, "twice");
        // The preview editor is the one whose third ancestor is a SourcePreviewPane. It shows the
        // package body, hence the wait for the body's RETURN line.
        JEditorPane source = onEdt(() -> find((Container) functions, JEditorPane.class, p -> p.getParent().getParent().getParent() instanceof SourcePreviewPane));
        waitFor(() -> source.getText().contains("RETURN 2 * n;"));
        press(functions, "Wstaw");
        // The parameter names serve as arguments: twice(n IN NUMBER, m IN NUMBER) is inserted as
        // $tools.twice(n, m).
        waitFor(() -> code.getText().equals("sum: $tools.twice(1, 2) $tools.twice(n, m)"));
        // Clearing the selection lets the final wait see that browsing selects the function node
        // anew.
        onEdt(() -> { functions.dispose(); tree.clearSelection(); return null; });

        // The first twice is in the original call. The mouse point is set mid-height in that
        // character's box so the tool tip is asked for the call itself.
        Rectangle at = onEdt(() -> code.modelToView(code.getText().indexOf("twice")));
        assertEquals("FUNCTION twice(n IN NUMBER, m IN NUMBER) RETURN NUMBER;", onEdt(() -> code.getToolTipText(
            new MouseEvent(code, MouseEvent.MOUSE_MOVED, 0, 0, at.x, at.y + at.height / 2, 0, false))));
        onEdt(() -> { code.setCaretPosition(code.getText().indexOf("twice")); return null; });
        // invokeLater queues the action and returns at once, leaving this thread free to wait for
        // the Funkcje window the action brings up.
        SwingUtilities.invokeLater(() -> act(code, "browse-symbol-at-cursor"));
        window("Funkcje");
        waitFor(() -> tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() instanceof FunctionInfo
            && "twice".equals(tree.getSelectionPath().getLastPathComponent().toString()));
    }

    @Test
    void theFullGraphStartsFromTheTitlesHeadsAndBodiesOfThePages() throws Exception {
        clickLater(menuItem(module, "Narzędzia", "Graf odwołań", "Pokaż pełny graf odwołań"));
        Window frame = window("Graf odwołań");
        GraphView graph = onEdt(() -> find((Container) frame, GraphView.class, g -> true));
        // The graph model sits in a private field of the view and is read by reflection.
        Field f = GraphView.class.getDeclaredField("referenceGraph");
        f.setAccessible(true);
        ReferenceGraph nodes = (ReferenceGraph) f.get(graph);
        // Objects 1 and 2 are the page's title and body, so both start the graph in row 0. Object
        // 3, reached by no page, lands in row 1.
        assertEquals(0, nodes.getNodeWith(1L).row);
        assertEquals(0, nodes.getNodeWith(2L).row);
        assertEquals(1, nodes.getNodeWith(3L).row);
        onEdt(() -> { frame.dispose(); return null; });
    }
}
