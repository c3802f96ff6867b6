package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.editor.ObjectContentEditor;
import designer.tools.relgraph.GraphView;
import designer.tools.relgraph.ReferenceGraph;
import torn.gui.img.ImageViewer;

/** The Objects module's tools of a jPalio repository: export and import, search, references, parts, symbols. */
class ObjectToolsTest {
    static JInternalFrame module;
    static JTable objects;
    static JEditorPane code;

    @BeforeAll
    static void openObjects() throws Exception {
        startLoggedIn("jpalio", "TOOLS",
            "INSERT INTO p_tree_types (id, parent_id, name) VALUES (2, 1, 'Strony')",
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (10, 2, 'Head', '<h1>a & b</h1>\r\n$*11')",
            "INSERT INTO p_objects (id, type_id, name, description, tag) VALUES (11, 2, 'Menu', 'the menu', 'menu $*12 $*12 $*12 $*99 $*110')",
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (12, 2, 'Foot', 'footer')",
            "INSERT INTO p_objects (id, type_id, name, tag) VALUES (13, 1, 'Alone', 'nothing $x of the menu')",
            "INSERT INTO p_pages (id, type_id, name, header_id, body_id) VALUES (5, 2, 'Home', 10, 11)");
        module = openModule("Obiekty", "Obiekty");
        objects = onEdt(() -> find(module, JTable.class, t -> true));
        code = onEdt(() -> find(module, JEditorPane.class, p -> p.getActionMap().get("browse-symbol-at-cursor") != null));
        waitFor(() -> objects.getRowCount() == 4);
        onEdt(() -> { JTabbedPane tabs = find(module, JTabbedPane.class, t -> t.indexOfTab("Edycja") >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab("Edycja")); return null; });
    }

    /** Selects the object of the name in the objects table and waits for the editor to show its code. */
    static void open(String name) throws Exception {
        waitFor(() -> {
            for (int row = 0; row < objects.getRowCount(); row++)
                if (name.equals(objects.getValueAt(row, 1))) {
                    if (objects.getSelectedRow() != row)
                        objects.setRowSelectionInterval(row, row);
                    return true;
                }
            return false;
        });
        String tag = query("TOOLS", "SELECT tag FROM p_objects WHERE name = '" + name + "'").get(0).get(0);
        waitFor(() -> code.getText().equals(tag));
    }

    static String selectedName() throws Exception {
        return edt(() -> objects.getSelectedRow() < 0 ? null : (String) objects.getValueAt(objects.getSelectedRow(), 1));
    }

    @Test
    void exportedObjectsImportBackUnderTheChosenTypeAndAFileOfAnotherFormatIsRefused() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        open("Head");
        clickLater(menuItem(module, "Obiekt", "Eksport", "Eksportuj bieżący obiekt"));
        chooseFile(new File(dir, "one.xml"));
        waitFor(() -> new File(dir, "one.xml").length() > 0);
        String one = Files.readString(new File(dir, "one.xml").toPath());
        assertTrue(one.contains("<field name=\"id\">10</field>") && one.contains("&lt;h1&gt;a &amp; b&lt;/h1&gt;&#13;\n$*11"), one);
        assertFalse(one.contains("Menu"));

        JTree types = onEdt(() -> find(module, JTree.class, t -> true));
        selectNode(types, "Strony");
        waitFor(() -> objects.getRowCount() == 3);
        clickLater(menuItem(module, "Obiekt", "Eksport", "Eksportuj wszystkie widoczne obiekty"));
        chooseFile(new File(dir, "all.xml"));
        waitFor(() -> Files.readString(new File(dir, "all.xml").toPath()).endsWith("</records>\n"));
        String all = Files.readString(new File(dir, "all.xml").toPath());
        assertTrue(all.contains("<field name=\"description\">the menu</field>") && all.contains("footer"), all);
        assertFalse(all.contains("Alone"), "an object of another type is not visible");
        selectNode(types, "Wszystkie typy obiektów");
        waitFor(() -> objects.getRowCount() > 3);

        // Importing one.xml as it is modifies object 10; with the other choice it becomes a new object.
        sql("TOOLS", PASSWORD, "UPDATE p_objects SET name = 'changed', tag = 'x' WHERE id = 10");
        importFile(0, new File(dir, "one.xml"));
        waitFor(() -> query("TOOLS", "SELECT name, type_id FROM p_objects WHERE id = 10").equals(List.of(List.of("Head", "1"))));
        assertEquals("<h1>a & b</h1>\r\n$*11", query("TOOLS", "SELECT tag FROM p_objects WHERE id = 10").get(0).get(0));
        importFile(1, new File(dir, "one.xml"));
        waitFor(() -> query("TOOLS", "SELECT COUNT(*) FROM p_objects WHERE name = 'Head'").get(0).get(0).equals("2"));

        File other = new File(dir, "other.xml");
        Files.writeString(other.toPath(), "<profile/>");
        importFile(0, other);
        Window refused = window("Błąd");
        assertTrue(labels(refused).contains("Not an export file"), labels(refused));
        press(refused, "OK");
        waitFor(() -> !refused.isShowing());
    }

    @Test
    void aRecordWithABadIdStopsTheImportAfterTheRecordsBeforeIt() throws Exception {
        File file = Files.createTempFile("bad", ".xml").toFile();
        Files.writeString(file.toPath(), "<records><record><field name=\"id\">500</field><field name=\"name\">First</field>"
            + "<field name=\"tag\">one</field></record><record><field name=\"id\">4a</field><field name=\"name\">Second</field>"
            + "<field name=\"tag\">two</field></record></records>");
        importFile(0, file);
        answer("Bad format of field : id", "OK");
        assertEquals(List.of(List.of("First", "one")), query("TOOLS", "SELECT name, tag FROM p_objects WHERE id = 500 OR name = 'Second'"));
    }

    /** Imports the file through the Import frame, with the collision choice of that index and the type Root. */
    static void importFile(int choice, File file) throws Exception {
        clickLater(menuItem(module, "Obiekt", "Import"));
        Window frame = window("Importuj obiekty");
        JTree types = onEdt(() -> find((Container) frame, JTree.class, t -> true));
        selectNode(types, "Root");
        onEdt(() -> { find((Container) frame, JRadioButton.class,
            b -> b.getText().startsWith(choice == 0 ? "Zmodyfikuj" : "Stwórz")).setSelected(true); return null; });
        press(frame, "OK");
        chooseFile(file);
    }

    /** A left double click on the component at the point. */
    static void doubleClick(Component c, int x, int y) throws Exception {
        onEdt(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 2, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Double clicks the list item shown with the text. */
    static void doubleClickItem(JList list, String text) throws Exception {
        selectItem(list, text);
        Rectangle r = onEdt(() -> list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex()));
        doubleClick(list, r.x + 2, r.y + 2);
    }

    static List<String> items(JList list) throws Exception {
        return edt(() -> {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++)
                texts.add(String.valueOf(list.getModel().getElementAt(i)));
            return texts;
        });
    }

    /** Drops every unsaved edit of the module. */
    static void revokeAll() throws Exception {
        clickLater(menuItem(module, "Obiekt", "Anuluj wszystkie zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany ?", "Tak");
    }

    @Test
    void findObjectsSearchesTheStoredAndTheUnsavedCodeAndOpensTheChosenObject() throws Exception {
        open("Foot");
        onEdt(() -> { code.getDocument().insertString(0, "menu ", null); return null; });
        open("Menu");
        onEdt(() -> { code.setText("$*12"); return null; });
        open("Alone");
        clickLater(menuItem(module, "Wyszukiwanie", "Szukaj obiektów"));
        Window finder = window("Szukaj obiektów z tekstem");
        JList found = onEdt(() -> find((Container) finder, JList.class, l -> true));
        onEdt(() -> { find((Container) finder, JTextField.class, t -> true).setText("menu"); return null; });
        press(finder, "Szukaj");
        waitFor(() -> items(found).equals(List.of("Alone", "Foot")));
        assertTrue(labels(finder).contains("2 obiektów"));
        doubleClickItem(found, "Foot");
        waitFor(() -> "Foot".equals(selectedName()));
        revokeAll();
        onEdt(() -> { finder.dispose(); return null; });
    }

    @Test
    void theReferencesOfAnObjectAndItsRefereesAreListedOrToldNone() throws Exception {
        open("Menu");
        clickLater(menuItem(module, "Narzędzia", "Pokaż obiekty do których odwołuje się bieżący obiekt"));
        Window referenced = window("Obiekty do których odwołuje się obiekt 11");
        JList list = onEdt(() -> find((Container) referenced, JList.class, l -> true));
        waitFor(() -> items(list).equals(List.of("Foot")));
        clickLater(menuItem(module, "Narzędzia", "Pokaż obiekty odwołące się do bieżącego obiektu"));
        Window referees = window("Obiekty odwołujące się do obiektu 11");
        JList list2 = onEdt(() -> find((Container) referees, JList.class, l -> true));
        waitFor(() -> items(list2).equals(List.of("Head")));
        doubleClickItem(list, "Foot");
        waitFor(() -> "Foot".equals(selectedName()));
        clickLater(menuItem(module, "Narzędzia", "Pokaż obiekty do których odwołuje się bieżący obiekt"));
        answer("Ten obiekt nie odwołuje się do innych obiektów", "OK");
        open("Alone");
        clickLater(menuItem(module, "Narzędzia", "Pokaż obiekty odwołące się do bieżącego obiektu"));
        answer("Żaden obiekt nie odwołuje się do tego obiektu", "OK");
        onEdt(() -> { referenced.dispose(); referees.dispose(); return null; });
    }

    @Test
    void theReferenceGraphsDrawTheObjectsFromThePagesAndLetOpenAndRemoveNodes() throws Exception {
        open("Alone");
        clickLater(menuItem(module, "Narzędzia", "Graf odwołań", "Pokaż pełny graf odwołań"));
        Window frame = window("Graf odwołań");
        GraphView graph = onEdt(() -> find((Container) frame, GraphView.class, g -> true));
        ReferenceGraph.Node menu = node(graph, 11L), foot = node(graph, 12L);
        assertEquals(0, node(graph, 10L).row);
        assertEquals(0, menu.row);
        assertEquals(1, foot.row);
        assertEquals(2, node(graph, 13L).row, "an object no page reaches is in the last row");
        Rectangle r = onEdt(() -> graph.getNodeRect(menu));
        doubleClick(graph, r.x + 5, r.y + 5);
        waitFor(() -> "Menu".equals(selectedName()));
        click(graphMenuItem(frame, "Usuń najbardziej obciążony obiekt"));
        assertNull(node(graph, 12L), "Foot, referred to three times by Menu");
        assertFalse(menu.getReferencedObjects().contains(12L));
        Rectangle head = onEdt(() -> graph.getNodeRect(node(graph, 10L)));
        onEdt(() -> { graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON1_DOWN_MASK, head.x + 5, head.y + 5, 1, false, MouseEvent.BUTTON1)); return null; });
        click(graphMenuItem(frame, "Usuń z grafu"));
        assertNull(node(graph, 10L));
        assertNotNull(node(graph, 11L));
        onEdt(() -> { frame.dispose(); return null; });

        clickLater(menuItem(module, "Narzędzia", "Graf odwołań", "Pokaż graf odwołań dla tego obiektu"));
        Window partial = waitFor(() -> showingWindow(Window.class, w -> w != frame && w instanceof Frame && "Graf odwołań".equals(((Frame) w).getTitle())));
        GraphView partialGraph = onEdt(() -> find((Container) partial, GraphView.class, g -> true));
        assertEquals(2, onEdt(() -> nodes(partialGraph)));
        assertEquals(1, node(partialGraph, 12L).row);
        onEdt(() -> { partial.dispose(); return null; });
    }

    static ReferenceGraph graphOf(GraphView view) throws Exception {
        Field f = view.getClass().getDeclaredField("referenceGraph");
        f.setAccessible(true);
        return (ReferenceGraph) f.get(view);
    }

    static ReferenceGraph.Node node(GraphView view, long key) throws Exception {
        return graphOf(view).getNodeWith(key);
    }

    static int nodes(GraphView view) throws Exception {
        return graphOf(view).getNodes().size();
    }

    static JMenuItem graphMenuItem(Window frame, String text) throws Exception {
        return onEdt(() -> {
            JMenu menu = ((JFrame) frame).getJMenuBar().getMenu(0);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                    return menu.getItem(i);
            return null;
        });
    }

    /** Sets the caret of the code editor at the start of the text. */
    static void caretAt(String text) throws Exception {
        onEdt(() -> { code.setCaretPosition(code.getText().indexOf(text)); return null; });
    }

    @Test
    void anObjectAndAPageChosenInTheirWindowsAreInsertedAtTheCaret() throws Exception {
        open("Alone");
        caretAt("$x");
        clickLater(menuItem(module, "Wstaw", "Obiekt"));
        Window objects = window("Wybierz: obiekt");
        selectItem(onEdt(() -> find((Container) objects, JList.class, l -> true)), "Foot");
        press(objects, "OK");
        waitFor(() -> code.getText().equals("nothing $*12$x of the menu") && "$*12".equals(code.getSelectedText()));
        assertTrue(objects.isShowing(), "the window stays for more");
        onEdt(() -> { objects.dispose(); return null; });

        clickLater(menuItem(module, "Wstaw", "Stronę"));
        Window pages = window("Wybierz: strona");
        selectItem(onEdt(() -> find((Container) pages, JList.class, l -> true)), "Home");
        press(pages, "OK");
        waitFor(() -> code.getText().equals("nothing $*12$PORTAL.showPage(5)$x of the menu"));
        onEdt(() -> { pages.dispose(); return null; });
        revokeAll();
    }

    @Test
    void aMediumAddedFromAFileIsPreviewedInsertedWithItsSizeReplacedAndDownloaded() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        File png = new File(dir, "dot.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        open("Foot");
        caretAt("footer");
        clickLater(menuItem(module, "Wstaw", "Obiekt binarny"));
        Window media = window("Media");
        JTree types = onEdt(() -> find((Container) media, JTree.class, t -> true));
        JTable table = onEdt(() -> find((Container) media, JTable.class, t -> true));
        selectNode(types, "Strony");
        clickLater(onEdt(() -> buttonNear(table, "Dodaj")));
        Window name = window("Podaj nazwę");
        onEdt(() -> { find((Container) name, JTextField.class, t -> true).setText("Kropka"); return null; });
        press(name, "OK");
        chooseFile(png);
        waitFor(() -> query("TOOLS", "SELECT m.name, m.file_name, m.doc_size, t.value FROM p_media m JOIN p_mime_types t ON t.id = m.mime_type_id")
            .equals(List.of(List.of("Kropka", "dot.png", String.valueOf(png.length()), "image/png"))));
        assertNotNull(query("TOOLS", "SELECT last_updated FROM p_media").get(0).get(0));
        String id = query("TOOLS", "SELECT id FROM p_media").get(0).get(0);
        waitFor(() -> table.getRowCount() == 1);
        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        press(media, "Wybierz");
        waitFor(() -> code.getText().equals("<image src=\"$mediaURL(" + id + ")\" width=\"7\" height=\"5\" border=\"0\" >footer"));
        JTabbedPane tabs = onEdt(() -> find((Container) media, JTabbedPane.class, t -> t.getTabCount() == 2 && "Podgląd".equals(t.getTitleAt(1))));
        onEdt(() -> { tabs.setSelectedIndex(1); return null; });
        ImageViewer viewer = onEdt(() -> find((Container) media, ImageViewer.class, v -> true));
        waitFor(() -> viewer.getImage() != null);

        File text = new File(dir, "notes.txt");
        Files.writeString(text.toPath(), "plain notes");
        clickLater(onEdt(() -> button((Container) media, "Zmień zawartość")));
        chooseFile(text);
        waitFor(() -> query("TOOLS", "SELECT m.file_name, m.doc_size, t.value FROM p_media m JOIN p_mime_types t ON t.id = m.mime_type_id")
            .equals(List.of(List.of("notes.txt", "11", "text/plain"))));
        waitFor(() -> query("TOOLS", "SELECT LENGTH(content) FROM p_media").equals(List.of(List.of("11"))));
        File copy = new File(dir, "copy.txt");
        clickLater(onEdt(() -> button((Container) media, "Eksportuj zawartość")));
        chooseFile(copy);
        waitFor(() -> copy.exists() && "plain notes".equals(Files.readString(copy.toPath())));
        caretAt("footer");
        press(media, "Wybierz");
        waitFor(() -> code.getText().endsWith("\"$mediaURL(" + id + ")\"footer"));
        onEdt(() -> { media.dispose(); return null; });
        revokeAll();
    }

    @Test
    void browsingAnObjectReferenceOpensThatObjectAndItsToolTipNamesIt() throws Exception {
        open("Menu");
        assertEquals("Foot", toolTipOver("$*12"));
        assertEquals("Obiekt nie istnieje : 99", toolTipOver("$*99"));
        caretAt("$*99");
        SwingUtilities.invokeLater(() -> act(code, "browse-symbol-at-cursor"));
        answer("Obiekt nie istnieje.", "OK");
        caretAt("12");
        JMenuItem browse = onEdt(() -> {
            JPopupMenu popup = ObjectContentEditor.createPopupMenu(code);
            return (JMenuItem) popup.getComponent(0);
        });
        assertEquals("Przeskocz do obiektu pod kursorem", browse.getText());
        waitFor(() -> browse.isEnabled());
        click(browse);
        waitFor(() -> "Foot".equals(selectedName()));
    }

    /** The tool tip of the code editor with the mouse over the text. */
    static String toolTipOver(String text) throws Exception {
        return onEdt(() -> {
            Rectangle at = code.modelToView(code.getText().indexOf(text) + 1);
            return code.getToolTipText(new MouseEvent(code, MouseEvent.MOUSE_MOVED, 0, 0,
                at.x, at.y + at.height / 2, 0, false));
        });
    }
}
