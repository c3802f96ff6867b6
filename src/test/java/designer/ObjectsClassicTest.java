/*
 * Tests the Objects module on a classic schema, in a fixed order because each test builds on the
 * database the previous one left. The first test adds an object type under Procedury and saves an
 * edit to Naglowek's code. The second exports that object and imports it as a new object under
 * Procedury and then over the existing one renamed Tytul; it also checks that a record without a
 * tag is refused. The third finds Tytul in a new parameter's object list and follows the link back
 * to it in the module. All three share the module window, its type tree and its two-column object
 * table.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Objects module in the classic schema: object types, code saved, objects exported and imported, navigation from a parameter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectsClassicTest {
    static final String SID = "OBJC";
    /**
     * Naglowek's tag ends in CR LF built with CHR and holds a literal &amp;, which the export must
     * escape once more.
     */
    static final String[] DATA = {
        "INSERT INTO p_object_types (id, parent_id, name) VALUES (2, 1, 'Szablony')",
        "INSERT INTO p_object_types (id, parent_id, name) VALUES (3, 1, 'Procedury')",
        "INSERT INTO p_objects (id, type_id, name, description, tag) VALUES (10, 2, 'Naglowek', 'opis', '<h1>&amp;</h1>' || CHR(13) || CHR(10))",
        "INSERT INTO p_objects (id, type_id, name, tag) VALUES (11, 3, 'Licz', '$$(begin null; end;)$$')",
        "INSERT INTO p_source_types (id, parent_id, name) VALUES (2, 1, 'Tabele')",
        "INSERT INTO p_sources (id, type_id, name, table_name, column_name) VALUES (1, 2, 'Klienci', 'klienci', 'id')",
        "INSERT INTO p_pages (id, type_id, name) VALUES (1, 1, 'Start')"};

    static JInternalFrame module;
    static JTree tree;
    static JTable table;

    @BeforeAll
    static void openObjects() throws Exception {
        startLoggedIn("classic", SID, DATA);
        module = openModule("Obiekty", "Obiekty");
        tree = find(module, JTree.class, t -> true);
        // The object table is the one with exactly two columns.
        table = find(module, JTable.class, t -> t.getColumnCount() == 2);
    }

    @Test
    @Order(1)
    void objectTypesFilterTheObjectsWhoseCodeIsEditedAndSaved() throws Exception {
        selectNode(tree, "Procedury");
        waitFor(() -> table.getRowCount() == 1 && "Licz".equals(table.getValueAt(0, 1)));
        // With Procedury selected, the new type Funkcje is created under it, so its parent_id is
        // 3.
        clickLater(buttonNear(tree, "Dodaj"));
        JFrame create = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj typ obiektu".equals(f.getTitle())));
        onEdt(() -> { ((JTextField) field(create, "Nazwa")).setText("Funkcje"); button(create, "OK").doClick(); return null; });
        assertEquals(List.of(List.of("3")), query(SID, "SELECT parent_id FROM p_object_types WHERE name = 'Funkcje'"));

        selectNode(tree, "Szablony");
        waitFor(() -> table.getRowCount() == 1 && "Naglowek".equals(table.getValueAt(0, 1)));
        JEditorPane editor = find(module, JEditorPane.class, p -> true);
        // The editor must show the stored tag, CR LF included, before it is edited.
        waitFor(() -> "<h1>&amp;</h1>\r\n".equals(editor.getDocument().getText(0, editor.getDocument().getLength())));
        onEdt(() -> { editor.getDocument().insertString(0, "<hr>", null); actionButton(module, "Zapisz").doClick(); return null; });
        // The description is unchanged by the save.
        assertEquals(List.of(List.of("<hr><h1>&amp;</h1>\r\n", "opis")), query(SID, "SELECT tag, description FROM p_objects WHERE id = 10"));
    }

    @Test
    @Order(2)
    void objectsAreExportedAndImportedAsNewOrOverExistingOnes(@TempDir File dir) throws Exception {
        selectNode(tree, "Szablony");
        // The export writes the current object, so the wait is for the single Szablony row to be
        // selected.
        waitFor(() -> table.getRowCount() == 1 && table.getSelectedRow() == 0);
        File file = new File(dir, "obiekty.xml");
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Eksport", "Eksportuj bieżący obiekt"));
        chooseFile(file);
        waitFor(() -> file.length() > 0);
        String xml = Files.readString(file.toPath());
        // The saved <hr> prefix is exported. Escaping & turns the stored &amp; into &amp;amp;, and
        // the CR becomes &#13;.
        assertTrue(xml.contains("<field name=\"id\">10</field>") && xml.contains("<field name=\"tag\">&lt;hr&gt;&lt;h1&gt;&amp;amp;&lt;/h1&gt;&#13;\n</field>"), xml);

        // as a new object of the type chosen in the import window
        importFile(file, "Procedury", "Stwórz obiekt o innym numerze");
        // The copy is the only row with an id above 11. It keeps the name, description and tag but
        // takes type 3 from the import window.
        waitFor(() -> query(SID, "SELECT name, description, tag, type_id FROM p_objects WHERE id > 11").equals(List.of(List.of("Naglowek", "opis", "<hr><h1>&amp;</h1>\r\n", "3"))));

        // over the existing object; a record without a tag is a format error
        Files.writeString(file.toPath(), xml.replace("Naglowek", "Tytul"));
        importFile(file, "Szablony", "Zmodyfikuj istniejący obiekt");
        // Object 10, the exported id, takes the edited name.
        waitFor(() -> query(SID, "SELECT name, tag FROM p_objects WHERE id = 10").equals(List.of(List.of("Tytul", "<hr><h1>&amp;</h1>\r\n"))));
        // The lazy dot-all pattern removes every tag field element together with its multi-line
        // content.
        Files.writeString(file.toPath(), xml.replaceAll("(?s)<field name=\"tag\">.*?</field>", ""));
        importFile(file, "Szablony", "Zmodyfikuj istniejący obiekt");
        answer("Missing field in record data : tag", "OK");
    }

    @Test
    @Order(3)
    void theObjectFieldOfAParameterLeadsToTheObject() throws Exception {
        selectNode(tree, "Procedury");
        // Procedury now holds Licz and the imported copy.
        waitFor(() -> table.getRowCount() == 2);
        JInternalFrame parameters = openModule("Parametry", "Parametry");
        clickLater(button(parameters, "Dodaj"));
        JFrame form = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj parametr".equals(f.getTitle())));
        onEdt(() -> {
            // Tytul is the name object 10 got from the last successful import.
            JComboBox objects = (JComboBox) field(form, "Obiekt");
            for (int i = 0; i < objects.getItemCount(); i++)
                if ("Tytul".equals(String.valueOf(objects.getItemAt(i))))
                    objects.setSelectedIndex(i);
            JLabel link = find(form, JLabel.class, l -> "<html><u>Obiekt</u></html>".equals(l.getText()));
            // A synthetic click on the underlined Obiekt label follows the link to the chosen
            // object.
            link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
            return null;
        });
        JTextField name = (JTextField) field(properties(), "Nazwa");
        // Following the link shows Tytul's properties and selects its type, Szablony, in the tree.
        waitFor(() -> "Tytul".equals(name.getText()) && "Szablony".equals(String.valueOf(tree.getSelectionPath().getLastPathComponent())));
        onEdt(() -> { form.dispose(); return null; });
    }

    /** Imports the file through the Import window, with the type and the collision choice given. */
    static void importFile(File file, String type, String onCollision) throws Exception {
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Import"));
        JFrame frame = waitFor(() -> showingWindow(JFrame.class, f -> "Importuj obiekty".equals(f.getTitle())));
        JTree types = find(frame, JTree.class, t -> true);
        // Expanding a row adds rows below it, which later passes reach. The wait ends once more
        // than two rows show.
        waitFor(() -> {
            for (int i = 0; i < types.getRowCount(); i++)
                types.expandRow(i);
            return types.getRowCount() > 2;
        });
        selectNode(types, type);
        onEdt(() -> { find(frame, JRadioButton.class, b -> onCollision.equals(b.getText())).setSelected(true); return null; });
        clickLater(button(frame, "OK"));
        chooseFile(file);
    }

    /** The properties form of the object (not the table, whose header also shows "Nazwa"). */
    static java.awt.Container properties() throws Exception {
        // The form is the first tab of the module's first tabbed pane.
        return edt(() -> (java.awt.Container) find(module, javax.swing.JTabbedPane.class, t -> true).getComponentAt(0));
    }
}
