/*
 * Drives the Objects module of a started designer program through its Swing components, one job
 * per test, against a database seeded with DATA. The @BeforeAll method logs in once and keeps the
 * module frame, its type tree and its object table in static fields that the tests and helpers
 * read. The tests therefore run in their @Order, and each relies on the data and screen state the
 * earlier ones left, such as the text of Stopka saved in the third test. Helpers find the editor
 * and the properties form, select rows until the form follows, and read bold rows as modified
 * objects. Each check compares the screen, or the rows query reads back, with the expected values.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import torn.editor.features.CaretPositionPane;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;
import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;

/** The Objects module in the jPALIO schema, a job a test, on one started program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectsTest {
    /**
     * Passed to startLoggedIn and to every query in this class, so the checks read the same
     * database the program writes.
     */
    static final String SID = "OBJ";
    /**
     * Seed: two types under parent 1, Szablony (id 2) and Skrypty (id 3), holding three objects;
     * one sticky note on Skrypt at position 2; and a page Start whose body_id is 11, the id of
     * Stopka.
     */
    static final String[] DATA = {
        "INSERT INTO p_tree_types (id, parent_id, name) VALUES (2, 1, 'Szablony')",
        "INSERT INTO p_tree_types (id, parent_id, name) VALUES (3, 1, 'Skrypty')",
        "INSERT INTO p_objects (id, type_id, name, tag) VALUES (10, 2, 'Naglowek', '<html><body>$*11</body></html>')",
        "INSERT INTO p_objects (id, type_id, name, tag) VALUES (11, 2, 'Stopka', '<p>stopka</p>')",
        "INSERT INTO p_objects (id, type_id, name, tag) VALUES (12, 3, 'Skrypt', '$=(@x, 1)')",
        "INSERT INTO p_sticky_notes (id, object_id, text, position, color) VALUES (1, 12, 'Notatka', 2, '#00ff00')",
        "INSERT INTO p_pages (id, type_id, name, body_id) VALUES (1, 2, 'Start', 11)"};

    /**
     * Module frame, type tree and object table, set once in openObjects and shared by all tests,
     * so each test sees what the previous one left on screen.
     */
    static JInternalFrame module;
    static JTree tree;
    static JTable table;

    @BeforeAll
    static void openObjects() throws Exception {
        startLoggedIn("jpalio", SID, DATA);
        module = openModule("Obiekty", "Obiekty");
        // The predicates accept anything, so the first tree and the first table found in the
        // module are the ones used.
        tree = find(module, JTree.class, t -> true);
        table = find(module, JTable.class, t -> true);
    }

    @Test
    @Order(1)
    void typeTreeFiltersTheObjectsAndItsTypesAreMadeEditedMovedAndDeleted() throws Exception {
        // Selecting a type filters the table to its objects: Szablony shows Naglowek and Stopka,
        // and Skrypty shows only Skrypt. Column 1 holds the object name.
        selectNode(tree, "Szablony");
        waitFor(() -> table.getRowCount() == 2 && "Naglowek".equals(table.getValueAt(0, 1)));
        selectNode(tree, "Skrypty");
        waitFor(() -> table.getRowCount() == 1 && "Skrypt".equals(table.getValueAt(0, 1)));

        // The add button next to the tree makes a child of the selected type, so with Skrypty (id
        // 3) selected the new type Biblioteki gets parent_id 3.
        clickLater(buttonNear(tree, "Dodaj"));
        JFrame create = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj typ".equals(f.getTitle())));
        // The query right after runs with no wait, so the new type must be stored by the time the
        // OK click returns.
        onEdt(() -> { ((JTextField) field(create, "Nazwa")).setText("Biblioteki"); button(create, "OK").doClick(); return null; });
        assertEquals(List.of(List.of("3")), query(SID, "SELECT parent_id FROM p_tree_types WHERE name = 'Biblioteki'"));

        selectNode(tree, "Biblioteki");
        clickLater(buttonNear(tree, "Edytuj"));
        JFrame edit = waitFor(() -> showingWindow(JFrame.class, f -> "Edycja typ".equals(f.getTitle())));
        onEdt(() -> { ((JTextField) field(edit, "Nazwa")).setText("Moduly"); button(edit, "OK").doClick(); return null; });
        selectNode(tree, "Moduly");
        // Cut on Moduly, select Szablony, then paste moves the type, so its parent_id changes from
        // 3 to 2.
        onEdt(() -> { buttonNear(tree, "Wytnij").doClick(); return null; });
        selectNode(tree, "Szablony");
        onEdt(() -> { buttonNear(tree, "Wklej").doClick(); return null; });
        assertEquals(List.of(List.of("2")), query(SID, "SELECT parent_id FROM p_tree_types WHERE name = 'Moduly'"));

        // Expands the selected Szablony row so that its new child Moduly can be selected.
        onEdt(() -> { tree.expandRow(tree.getLeadSelectionRow()); return null; });
        selectNode(tree, "Moduly");
        // The click goes through clickLater, not onEdt, because a question follows that answer
        // must reply to; Tak confirms the deletion.
        clickLater(buttonNear(tree, "Usuń"));
        answer("Na pewno usunąć typ - Moduly ?", "Tak");
        assertEquals(List.of(List.of("0")), query(SID, "SELECT COUNT(*) FROM p_tree_types WHERE name = 'Moduly'"));
    }

    @Test
    @Order(2)
    void anObjectIsMadeOfTheChosenTypeAndItsPropertiesAreEditedButNotLeftNameless() throws Exception {
        selectNode(tree, "Szablony");
        waitFor(() -> table.getRowCount() == 2);
        // The add button next to the table is clicked only once it is enabled, after the type has
        // been selected and the table loaded.
        waitFor(() -> buttonNear(table, "Dodaj").isEnabled());
        onEdt(() -> { buttonNear(table, "Dodaj").doClick(); return null; });
        // The new object takes the type selected in the tree, Szablony, so its stored type_id is
        // 2. The form shows it under the default name Nowy obiekt.
        JTextField name = (JTextField) field(properties(), "Nazwa");
        waitFor(() -> "Nowy obiekt".equals(name.getText()));
        assertEquals(List.of(List.of("2")), query(SID, "SELECT type_id FROM p_objects WHERE name = 'Nowy obiekt'"));

        onEdt(() -> {
            name.setText("Menu");
            ((JTextArea) field(properties(), "Opis")).setText("Menu strony");
            // Items are compared through String.valueOf, so whichever item reads Skrypty is
            // chosen, and the object moves to type 3.
            JComboBox type = (JComboBox) field(properties(), "Typ obiektu");
            for (int i = 0; i < type.getItemCount(); i++)
                if ("Skrypty".equals(String.valueOf(type.getItemAt(i))))
                    type.setSelectedIndex(i);
            // Name, description and type are written by one Zapisz. The new object is the only row
            // with an id above 12, the highest seeded id.
            actionButton(module, "Zapisz").doClick();
            return null;
        });
        assertEquals(List.of(List.of("Menu", "Menu strony", "3")), query(SID, "SELECT name, description, type_id FROM p_objects WHERE id > 12"));

        selectNode(tree, "Skrypty");
        selectObject("Menu");
        waitFor(() -> "Menu".equals(name.getText()));
        // An empty name together with code typed into the editor makes the save fail. The checks
        // after show that neither change was stored, since tag is still null, and that Zapisz
        // stays enabled, so the edits are not lost.
        onEdt(() -> { name.setText(""); editor().getDocument().insertString(0, "kod", null); return null; });
        clickLater(actionButton(module, "Zapisz"));
        answer("Operacja nie powiodła się", "OK");
        assertEquals(List.of(Arrays.asList("Menu", null)), query(SID, "SELECT name, tag FROM p_objects WHERE id > 12"));
        assertTrue(onEdt(() -> actionButton(module, "Zapisz").isEnabled()));
        // Anuluj zmiany asks first, then brings back the saved name Menu and turns Zapisz off.
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Anuluj zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany w tym obiekcie ?", "Tak");
        waitFor(() -> "Menu".equals(name.getText()) && !actionButton(module, "Zapisz").isEnabled());
    }

    @Test
    @Order(3)
    void codeEditsMarkTheObjectStayWithItAndAreSavedOrRevoked() throws Exception {
        selectNode(tree, "Szablony");
        selectObject("Naglowek");
        JEditorPane editor = editor();
        waitFor(() -> "<html><body>$*11</body></html>".equals(editor.getText()));
        // Tab 0 holds the properties form (see properties); selecting tab 1 brings the editor up
        // before it is clicked.
        onEdt(() -> { find(module, JTabbedPane.class, t -> true).setSelectedIndex(1); return null; });
        clickToFocus(editor);
        SyntaxDocument doc = (SyntaxDocument) editor.getDocument();
        // Offset 1 lies inside the html tag name and offset 12 falls on the '$' after <body>.
        // Differing token styles there show that syntax highlighting is applied.
        assertNotEquals(doc.getTokenInfoForPosition(1).getTokenStyle(), doc.getTokenInfoForPosition(12).getTokenStyle());
        // Each feature must be bound in the editor's action map under that name; the name doubles
        // as the failure message.
        for (String feature : new String[] {"undo", "find-text", "go-to-line", "comment", "new-sticky-note", "clone-view", "browse-symbol-at-cursor"})
            assertNotNull(editor.getActionMap().get(feature), feature);

        // A code edit and a description edit both mark Naglowek: its row turns bold and the button
        // for the modified objects list is enabled.
        typeAtEnd(editor, " a");
        JTextArea description = (JTextArea) field(properties(), "Opis");
        onEdt(() -> { description.setText("strona"); return null; });
        waitFor(() -> isMarked("Naglowek") && button(module, "Zmodyfikowane obiekty").isEnabled());
        // Each object keeps its own unsaved edits. Stopka shows its saved text and is not marked,
        // then gets a '!', and Naglowek comes back still holding ' a' and strona.
        selectObject("Stopka");
        waitFor(() -> "<p>stopka</p>".equals(editor.getText()) && !isMarked("Stopka"));
        typeAtEnd(editor, "!");
        selectObject("Naglowek");
        waitFor(() -> "<html><body>$*11</body></html> a".equals(editor.getText()) && "strona".equals(description.getText()));

        // Ctrl+S in the editor saves only the shown object. Naglowek's tag and description are
        // written, while Stopka keeps its stored tag and stays marked.
        onEdt(() -> { press(editor, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK); return null; });
        assertEquals(List.of(List.of("<html><body>$*11</body></html> a", "strona")), query(SID, "SELECT tag, description FROM p_objects WHERE id = 10"));
        assertEquals(List.of(List.of("<p>stopka</p>")), query(SID, "SELECT tag FROM p_objects WHERE id = 11"));
        waitFor(() -> !isMarked("Naglowek") && isMarked("Stopka"));
        // Zapisz wszystko writes the remaining modified object, Stopka. With no modified object
        // left, the modified objects button turns off.
        onEdt(() -> { actionButton(module, "Zapisz wszystko").doClick(); return null; });
        assertEquals(List.of(List.of("<p>stopka</p>!")), query(SID, "SELECT tag FROM p_objects WHERE id = 11"));
        waitFor(() -> !isMarked("Stopka") && !button(module, "Zmodyfikowane obiekty").isEnabled());

        // Anuluj zmiany on the shown object drops the unsaved 'x' and goes back to the text saved
        // above, which ends in ' a'.
        typeAtEnd(editor, "x");
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Anuluj zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany w tym obiekcie ?", "Tak");
        waitFor(() -> "<html><body>$*11</body></html> a".equals(editor.getText()) && !isMarked("Naglowek"));

        // Anuluj wszystkie zmiany drops unsaved edits in every object at once. The 'z' on Stopka
        // is checked while Stopka is shown, and the 'y' on Naglowek after going back to it.
        typeAtEnd(editor, "y");
        selectObject("Stopka");
        waitFor(() -> "<p>stopka</p>!".equals(editor.getText()));
        typeAtEnd(editor, "z");
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Anuluj wszystkie zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany ?", "Tak");
        waitFor(() -> "<p>stopka</p>!".equals(editor.getText()) && !isMarked("Stopka") && !isMarked("Naglowek"));
        selectObject("Naglowek");
        waitFor(() -> "<html><body>$*11</body></html> a".equals(editor.getText()));
    }

    @Test
    @Order(4)
    void stickyNotesAreStoredWithTheObjectAndComeBack() throws Exception {
        selectNode(tree, "Skrypty");
        selectObject("Skrypt");
        JEditorPane editor = editor();
        // The editor holds its sticky-note manager as a client property; further down it is used
        // to remove notes directly.
        StickyNotesManager notes = (StickyNotesManager) editor.getClientProperty("sticky-notes");
        // Skrypt loads with its seeded note, which noteTexts renders as Notatka@2.
        waitFor(() -> "$=(@x, 1)".equals(editor.getText()) && noteTexts(editor).equals("Notatka@2"));

        selectNode(tree, "Szablony");
        selectObject("Stopka");
        // Stopka's text still has the '!' saved in the third test, and it has no notes yet.
        waitFor(() -> "<p>stopka</p>!".equals(editor.getText()) && noteTexts(editor).isEmpty());
        clickToFocus(editor);
        // new-sticky-note places a note at the caret, here offset 3, and the wait below finds the
        // note through its editable, focused text area.
        onEdt(() -> { editor.setCaretPosition(3); act(editor, "new-sticky-note"); return null; });
        JTextArea note = waitFor(() -> find(editor, JTextArea.class, t -> t.isEditable() && t.isFocusOwner()));
        onEdt(() -> { note.setText("Sprawdzic"); return null; });
        clickToFocus(editor);
        // The new note alone marks Stopka as modified, and it sits at offset 3.
        waitFor(() -> isMarked("Stopka") && noteTexts(editor).equals("Sprawdzic@3"));
        onEdt(() -> { press(editor, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK); return null; });
        // Ctrl+S stores the note with the object: its text, offset 3, and the color given to a new
        // note, which differs from the seeded one.
        assertEquals(List.of(List.of("Sprawdzic", "3", "#ffffc8")), query(SID, "SELECT text, position, color FROM p_sticky_notes WHERE object_id = 11"));

        // removed without saving, the note comes back when the object is loaded again
        onEdt(() -> { notes.getStickyNotes().setAll(editor.getDocument(), null); return null; });
        // Passing null to setAll leaves the document with no notes, and that change also marks
        // Stopka.
        waitFor(() -> isMarked("Stopka") && noteTexts(editor).isEmpty());
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Anuluj zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany w tym obiekcie ?", "Tak");
        waitFor(() -> !isMarked("Stopka") && noteTexts(editor).equals("Sprawdzic@3"));
    }

    @Test
    @Order(5)
    void aClonedViewStaysInStepWithTheEditor() throws Exception {
        selectObject("Naglowek");
        JEditorPane editor = editor();
        waitFor(() -> editor.getText().startsWith("<html>"));
        // clone-view opens a second frame, titled with the object name, that edits the same text.
        onEdt(() -> { act(editor, "clone-view"); return null; });
        JFrame clone = waitFor(() -> showingWindow(JFrame.class, f -> "Edycja : Naglowek".equals(f.getTitle())));
        JEditorPane cloned = find(clone, JEditorPane.class, p -> true);
        assertEquals(editor.getText(), cloned.getText());
        // Edits flow both ways: typing in the clone reaches the main editor and marks Naglowek,
        // and an insert in the main document shows up at the start of the clone.
        clickToFocus(cloned);
        typeAtEnd(cloned, " b");
        waitFor(() -> editor.getText().endsWith(" a b") && isMarked("Naglowek"));
        onEdt(() -> { editor.getDocument().insertString(0, "c", null); return null; });
        waitFor(() -> cloned.getText().startsWith("c<html>"));

        // The clone's own Zapisz saves the object with both edits: 'c' in front, and ' b' after
        // the ' a' left by the third test.
        onEdt(() -> { actionButton(clone, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("c<html><body>$*11</body></html> a b")), query(SID, "SELECT tag FROM p_objects WHERE id = 10"));
        waitFor(() -> !isMarked("Naglowek"));
        onEdt(() -> { clone.dispose(); return null; });
    }

    @Test
    @Order(6)
    void favoritesTheModifiedObjectsListAndTheHistoryOpenObjects() throws Exception {
        JTextField name = (JTextField) field(properties(), "Nazwa");
        // The favorite buttons are found by tooltip. The waits below show that each is enabled
        // only while its action applies to the shown object.
        AbstractButton add = find(module, AbstractButton.class, b -> "Dodaj do listy ulubionych".equals(b.getToolTipText()));
        AbstractButton remove = find(module, AbstractButton.class, b -> "Usuń z listy ulubionych".equals(b.getToolTipText()));
        selectNode(tree, "Szablony");
        selectObject("Naglowek");
        // Naglowek and then Stopka are added. Once Stopka is a favorite, add turns off and remove
        // turns on, and removing it turns them back, so Naglowek is the only favorite left.
        waitFor(() -> "Naglowek".equals(name.getText()) && add.isEnabled() && !remove.isEnabled());
        onEdt(() -> { add.doClick(); return null; });
        selectObject("Stopka");
        waitFor(() -> "Stopka".equals(name.getText()) && add.isEnabled());
        onEdt(() -> { add.doClick(); return null; });
        waitFor(() -> !add.isEnabled() && remove.isEnabled());
        onEdt(() -> { remove.doClick(); return null; });
        waitFor(() -> add.isEnabled() && !remove.isEnabled());

        selectNode(tree, "Skrypty");
        selectObject("Skrypt");
        waitFor(() -> "Skrypt".equals(name.getText()));
        // The favorites list holds only Naglowek's key 10. Pressing it while Skrypt is shown opens
        // Naglowek.
        assertEquals(List.of(10L), pickFromList("Ulubione obiekty", 10L));
        waitFor(() -> "Naglowek".equals(name.getText()));

        JEditorPane editor = editor();
        // After typing into Naglowek and then Stopka, the modified list holds keys 10 and 11 in
        // that order, and pressing 10 opens Naglowek.
        typeAtEnd(editor, "1");
        selectObject("Stopka");
        waitFor(() -> "Stopka".equals(name.getText()));
        typeAtEnd(editor, "2");
        assertEquals(List.of(10L, 11L), pickFromList("Zmodyfikowane obiekty", 10L));
        waitFor(() -> "Naglowek".equals(name.getText()));

        // visited: Naglowek, Stopka, Skrypt, Naglowek, Stopka, Naglowek
        onEdt(() -> { actionButton(module, "Poprzedni").doClick(); return null; });
        waitFor(() -> "Stopka".equals(name.getText()));
        onEdt(() -> { actionButton(module, "Poprzedni").doClick(); return null; });
        waitFor(() -> "Naglowek".equals(name.getText()));
        onEdt(() -> { actionButton(module, "Poprzedni").doClick(); return null; });
        waitFor(() -> "Skrypt".equals(name.getText()));
        onEdt(() -> { actionButton(module, "Następny").doClick(); return null; });
        waitFor(() -> "Naglowek".equals(name.getText()));
        // Drops the '1' and '2' typed above, so later tests start from the saved texts.
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Anuluj wszystkie zmiany"));
        answer("Na pewno cofnąć wszystkie nie zapisane zmiany ?", "Tak");
    }

    @Test
    @Order(7)
    void objectsAreDeletedAfterAskingUnlessAPageUsesThem() throws Exception {
        // The delete button is found by its tooltip and is used for every deletion in this test.
        AbstractButton delete = find(module, AbstractButton.class, b -> "Usuń obiekt".equals(b.getToolTipText()));
        selectNode(tree, "Skrypty");
        selectObject("Skrypt");
        waitFor(delete::isEnabled);
        // closing the question with the window's close button is a refusal too
        clickLater(delete);
        Window ask = window("Uwaga !");
        onEdt(() -> { ask.dispatchEvent(new java.awt.event.WindowEvent(ask, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
        waitFor(() -> !ask.isShowing());
        // Nie keeps the object, so one row with id 12 remains.
        clickLater(delete);
        answer("Na pewno usunąć obiekt - Skrypt ?", "Nie");
        assertEquals(List.of(List.of("1")), query(SID, "SELECT COUNT(*) FROM p_objects WHERE id = 12"));
        // Tak deletes Skrypt, and its seeded sticky note goes with it. Selecting FROM dual lets
        // one statement return both counts.
        clickLater(delete);
        answer("Na pewno usunąć obiekt - Skrypt ?", "Tak");
        assertEquals(List.of(List.of("0", "0")), query(SID, "SELECT (SELECT COUNT(*) FROM p_objects WHERE id = 12), (SELECT COUNT(*) FROM p_sticky_notes WHERE object_id = 12) FROM dual"));

        selectNode(tree, "Szablony");
        selectObject("Stopka");
        // Stopka is asked about and confirmed like any other object, but the deletion is refused
        // with a message while page Start has body_id 11. The row stays.
        clickLater(delete);
        answer("Na pewno usunąć obiekt - Stopka ?", "Tak");
        answer("Nie można usunąć elementu, ponieważ", "OK");
        assertEquals(List.of(List.of("1")), query(SID, "SELECT COUNT(*) FROM p_objects WHERE id = 11"));
    }

    @Test
    @Order(8)
    void theStatusLineShowsTheCaretAndTheInsertionMode() throws Exception {
        selectObject("Naglowek");
        JEditorPane editor = editor();
        // The caret display is a JLabel; its text is line:column.
        JLabel caret = find(module, CaretPositionPane.class, l -> true);
        // The insertion mode label is found beside the caret label, in the same parent, while it
        // still reads WST.
        JLabel mode = find(caret.getParent(), JLabel.class, l -> "WST".equals(l.getText()));
        clickToFocus(editor);
        onEdt(() -> { editor.getDocument().insertString(0, "x\nline\n", null); editor.setCaretPosition(5); return null; });
        waitFor(() -> "2:4".equals(caret.getText()));
        // The Insert key switches to overwrite mode, shown as ZAS.
        onEdt(() -> { press(editor, KeyEvent.VK_INSERT, 0); return null; });
        waitFor(() -> "ZAS".equals(mode.getText()));
        typeAtEnd(editor, "Q");
        onEdt(() -> { editor.setCaretPosition(2); type(editor, "L"); return null; });
        assertTrue(editor.getText().startsWith("x\nLine\n"));
        onEdt(() -> { press(editor, KeyEvent.VK_INSERT, 0); return null; });
        waitFor(() -> "WST".equals(mode.getText()) && "2:2".equals(caret.getText()));
    }

    @Test
    @Order(9)
    void theCodeIsExportedToAFileAndImportedFromOne(@TempDir File dir) throws Exception {
        selectObject("Naglowek");
        JEditorPane editor = editor();
        String text = editor.getText();
        File out = new File(dir, "out.txt");
        // Export writes the editor text unchanged to the chosen file; the wait for a non-empty
        // file covers the write finishing.
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Zapisz zawartość obiektu do pliku"));
        chooseFile(out);
        waitFor(() -> out.length() > 0);
        assertEquals(text, Files.readString(out.toPath()));

        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "<p>z pliku</p>");
        // Import replaces the editor text with the file content and marks Naglowek as modified.
        clickLater(menuItem(module.getJMenuBar(), "Obiekt", "Wczytaj zawartość obiektu z pliku"));
        chooseFile(in);
        waitFor(() -> "<p>z pliku</p>".equals(editor.getText()) && isMarked("Naglowek"));
    }

    @Test
    @Order(10)
    void theEditorIsCustomizedWithOkApplyingAndCancelDropping() throws Exception {
        Preferences behavior = Preferences.getGlobalInstance().node("/gui/editor/behavior");
        // The stored value, with true as its default, is what the check box must show each time
        // the dialog opens.
        boolean before = behavior.getBoolean("smart-home-key-enabled", true);
        // The dialog runs twice. Anuluj first must drop the toggle, so on the second opening the
        // box still shows before; then OK keeps the toggle.
        for (String button : new String[] {"Anuluj", "OK"}) {
            clickLater(menuItem(module.getJMenuBar(), "Opcje", "Dostosuj edytor"));
            JDialog dialog = waitFor(() -> showingWindow(JDialog.class, d -> "Dostosuj edytor".equals(d.getTitle())));
            JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
            // The dialog has these five tabs in this order, so index 4 below is Zachowanie.
            assertEquals(List.of("Wygląd tekstu", "Różne", "Funkcje", "Wyszukiwanie", "Zachowanie"),
                onEdt(() -> { List<String> titles = new java.util.ArrayList<>(); for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTitleAt(i)); return titles; }));
            onEdt(() -> {
                tabs.setSelectedIndex(4);
                assertEquals(before, checkBox(dialog, "Sprytny klawisz HOME").isSelected());
                checkBox(dialog, "Sprytny klawisz HOME").doClick();
                button(dialog, button).doClick();
                return null;
            });
            waitFor(() -> !dialog.isShowing());
        }
        // Only the OK round changed the stored setting, so it is now the opposite of before.
        assertEquals(!before, behavior.getBoolean("smart-home-key-enabled", true));
    }

    @Test
    @Order(11)
    void aHistoryMoveThatLandsElsewhereObjectIconsTheTableModelsAndALongResource() throws Exception {
        // a move back whose browse shows nothing leaves no request for the adds after a clear
        designer.gui.History history = new designer.gui.History((property, value) -> {});
        // a, b, c, a step back, then d, clear and e: after the clear, the add makes e current.
        for (String item : List.of("a", "b", "c"))
            history.add(item);
        history.moveBackward();
        history.add("d");
        history.clear();
        history.add("e");
        assertEquals("e", history.current());

        // The icon model must give an icon for the first entry of the OBJECTS container in the
        // active context.
        assertNotNull(onEdt(() -> designer.gui.Icons.getGenericIconModel().getIconFor(
            Application.getActiveContext().container("OBJECTS").getAll()[0])));

        // the table keeps its asynchronous adapter after being emptied, and can be cleared
        onEdt(() -> {
            designer.gui.DesignerTable t = new designer.gui.DesignerTable(
                new javax.swing.table.DefaultTableModel(new Object[][] {{"x"}}, new Object[] {"A"}), true, true);
            // The model class right after construction is the adapter the table puts around the
            // given model. setEmpty(true) then setEmpty(false) must leave that same class in
            // place.
            Class<?> adapted = t.getModel().getClass();
            t.setEmpty(true);
            t.setEmpty(false);
            assertEquals(adapted, t.getModel().getClass());
            t.clear();
            assertEquals(0, t.getRowCount());
            return null;
        });

        // a resource (such as the editor's preview text) longer than the read buffer is read whole
        File text = Files.createTempFile("preview", ".txt").toFile();
        // One repeated character makes the length alone show a chunk that was lost or read twice.
        Files.writeString(text.toPath(), "x".repeat(3000));
        assertEquals(3000, designer.util.Utils.getFileContentAsString(text.toURI().toURL()).length());
    }

    /** Opens the list of the pull-down button, checks its keys and presses the one given. */
    static List<Object> pickFromList(String button, Object key) throws Exception {
        // Clicks the pull-down button with that label.
        onEdt(() -> { button(module, button).doClick(); return null; });
        // The list opens in a window of its own, so every window is searched for a showing list
        // whose class is named AvailableObjectList.
        JList list = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JList l = find(w, JList.class, x -> x.isShowing() && "AvailableObjectList".equals(x.getClass().getSimpleName()));
                if (l != null)
                    return l;
            }
            return null;
        });
        return onEdt(() -> {
            List<Object> keys = new java.util.ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                Object o = list.getModel().getElementAt(i);
                // Entities are reduced to their keys, so callers compare with ids such as 10L;
                // other items are kept as they are.
                keys.add(o instanceof torn.bo.Entity ? ((torn.bo.Entity) o).getKey() : o);
            }
            // The key must be in the list; its cell's location is where the press lands.
            java.awt.Point p = list.indexToLocation(keys.indexOf(key));
            // A single button-1 press, 2 pixels inside the cell's top-left corner, is enough to
            // choose the item, as the callers' waits show. The keys are returned so that callers
            // can check the whole list.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x + 2, p.y + 2, 1, false, MouseEvent.BUTTON1));
            return keys;
        });
    }

    /** The notes of the editor's document, as text@position, comma separated. */
    static String noteTexts(JEditorPane editor) {
        // A null array from getAll counts as no notes and gives an empty string.
        StickyNote[] notes = ((StickyNotesManager) editor.getClientProperty("sticky-notes")).getStickyNotes().getAll(editor.getDocument());
        StringBuilder b = new StringBuilder();
        for (int i = 0; notes != null && i < notes.length; i++)
            b.append(i > 0 ? "," : "").append(notes[i].getText()).append('@').append(notes[i].getPosition());
        return b.toString();
    }

    static JEditorPane editor() {
        // The first editor pane in the module; the tests use it as the code editor of the shown
        // object.
        return find(module, JEditorPane.class, p -> true);
    }

    /** Types the text at the end of the editor's text. */
    static void typeAtEnd(JEditorPane editor, String text) throws Exception {
        // The caret goes to the document length, just after the last character, before typing.
        onEdt(() -> { editor.setCaretPosition(editor.getDocument().getLength()); type(editor, text); return null; });
    }

    /** Whether the table shows the object as modified (in bold). */
    static boolean isMarked(String name) {
        // Looks the row up by name in column 1 and renders that cell as the table would. A bold
        // font means modified, and a name that is not in the table fails the test instead of
        // returning false.
        for (int i = 0; i < table.getRowCount(); i++)
            if (name.equals(table.getValueAt(i, 1)))
                return table.prepareRenderer(table.getCellRenderer(i, 1), i, 1).getFont().isBold();
        throw new AssertionError("no row " + name);
    }

    /** Selects the row of the object of that name, once the table shows it, and waits for the editors to show the object. */
    static void selectObject(String name) throws Exception {
        JTextField nameField = (JTextField) field(properties(), "Nazwa");
        // The whole search runs inside waitFor, so a table that is still loading is retried.
        // Success also needs the form's name field to show the object, not just the row to be
        // selected.
        waitFor(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (name.equals(table.getValueAt(i, 1))) {
                    // The row is selected only when it is not selected yet, so retries leave an
                    // existing selection alone.
                    if (table.getSelectedRow() != i)
                        table.setRowSelectionInterval(i, i);
                    return table.getSelectedRow() == i && name.equals(nameField.getText());
                }
            return false;
        });
    }

    /** The properties form of the object (not the table, whose header also shows "Nazwa"). */
    static java.awt.Container properties() throws Exception {
        // Tab 0 of the module's first tabbed pane is looked up again on the event thread at each
        // call.
        return edt(() -> (java.awt.Container) find(module, javax.swing.JTabbedPane.class, t -> true).getComponentAt(0));
    }
}
