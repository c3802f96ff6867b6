/*
 * Builds a classic repository with two modules, of which only math has package spec and body rows
 * in user_source, then starts the application and reads them back through FunctionManager. The
 * checks cover the order of the tree model, function lookup by name in either case, parameter
 * names, the declaration, the HTML documentation, and the body text cut out of the package body.
 * Finally it checks that the module list is cached until the data context is refreshed, and that a
 * refresh fires a single structure-changed event.
 */
package designer.functions;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import designer.Application;
import designer.Main;
import designer.db.DBContext;
import designer.main.MainFrame;

/** The function catalogue of a classic repository: packages of MODULES read from user_source. */
class FunctionCatalogueTest {
    /**
     * The doc comment before add should become documentation, while the -- line before log_line
     * should not.
     */
    static final String SPEC = "PACKAGE math AS\n  /**\n   * Adds two numbers.\n   * @param a first\n   * @param b second\n"
            + "   * @return the sum\n   */\n  FUNCTION add(a IN NUMBER, b IN NUMBER) RETURN NUMBER;\n  -- logs\n"
            + "  PROCEDURE log_line(msg VARCHAR2);\nEND math;\n";
    /**
     * The body of add runs from its FUNCTION keyword to the first "END;", which is the span the
     * source check cuts out.
     */
    static final String BODY = "PACKAGE BODY math AS\n  FUNCTION add(a IN NUMBER, b IN NUMBER) RETURN NUMBER IS\n  BEGIN\n"
            + "    IF a IS NULL THEN RETURN b; END IF;\n    RETURN a + b;\n  END;\n"
            + "  PROCEDURE log_line(msg VARCHAR2) IS\n  BEGIN\n    NULL;\n  END;\nEND math;\n";

    /**
     * Values are bound to placeholders 1..n in order, so their count must match the placeholders
     * in sql.
     */
    static void store(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int k = 0; k < values.length; k++)
                ps.setObject(k + 1, values[k]);
            ps.executeUpdate();
        }
    }

    static void storeSource(Connection c, String type, String source) throws Exception {
        String[] lines = source.split("(?<=\n)");
        for (int i = 0; i < lines.length; i++)
            store(c, "INSERT INTO user_source (name, type, line, text) VALUES (?, ?, ?, ?)", "MATH", type, i + 1, lines[i]);
    }

    @Test
    void modulesArePackagesWithTheFunctionsAndCommentsOfTheirSource() throws Exception {
        useNewDatabaseFolder("classic");
        Connection db = connect("CLASSIC");
        // The rows are written before Main.main, so the application reads them when it starts.
        store(db, "INSERT INTO p_modules (name) VALUES (?)", "math");
        // ghost has no user_source rows and so gets no functions.
        store(db, "INSERT INTO p_modules (name) VALUES (?)", "ghost");
        storeSource(db, "PACKAGE", SPEC);
        storeSource(db, "PACKAGE BODY", BODY);
        Main.main(new String[] {"database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:CLASSIC(Classic)",
                                "application.mode=single-site"});
        waitFor(() -> MainFrame.getInstance().isShowing());
        DBContext context = Application.getActiveContext();
        FunctionManager functions = FunctionManager.getFunctionManager(context);

        TreeModel tree = functions.getFunctionTreeModel();
        Object root = tree.getRoot();
        // Modules are listed by name, so math is child 1 of the root.
        assertEquals("[ghost, math]", functions.getModules().toString());
        Object math = tree.getChild(root, 1);
        assertEquals(2, tree.getChildCount(math));
        assertEquals(0, tree.getChildCount(tree.getChild(root, 0)), "a package with no source has no functions");
        assertTrue(tree.isLeaf(tree.getChild(math, 1)));

        // Both "MATH.ADD" and "math.log_line" are expected to resolve, so the lookup ignores case.
        FunctionInfo add = functions.getFunctionInfo("MATH.ADD");
        assertSame(tree.getChild(math, 0), add);
        assertEquals(List.of("a", "b"), add.getParameterNames());
        assertEquals("FUNCTION add(a IN NUMBER, b IN NUMBER) RETURN NUMBER;", add.getDeclaration());
        String doc = add.getDocumentationAsHTML();
        assertTrue(doc.contains("Adds two numbers. <ul><li> a first <li> b second </ul><br><strong>Zwraca</strong>  the sum"), doc);
        // The +4 takes in the whole "END;" that closes add.
        assertEquals(BODY.substring(BODY.indexOf("FUNCTION"), BODY.indexOf("END;") + 4), add.getSource());
        FunctionInfo log = functions.getFunctionInfo("math.log_line");
        assertEquals(List.of("msg"), log.getParameterNames());
        assertTrue(log.getDocumentationAsHTML().contains("Brak dokumentacji"), "a -- comment is no documentation");

        List<TreeModelEvent> events = new ArrayList<>();
        tree.addTreeModelListener(new TreeModelListener() {
            public void treeStructureChanged(TreeModelEvent e) { events.add(e); }
            public void treeNodesChanged(TreeModelEvent e) {}
            public void treeNodesInserted(TreeModelEvent e) {}
            public void treeNodesRemoved(TreeModelEvent e) {}
        });
        // Inserting a row alone leaves the cached list unchanged. Only refreshData reloads it and
        // reports exactly one treeStructureChanged.
        store(db, "INSERT INTO p_modules (name) VALUES (?)", "texts");
        assertEquals(2, functions.getModules().size(), "cached until MODULES changes");
        context.refreshData();
        assertEquals("[ghost, math, texts]", functions.getModules().toString());
        assertEquals(1, events.size());
        db.close();
    }
}
