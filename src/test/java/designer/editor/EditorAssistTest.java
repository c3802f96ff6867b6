/*
 * Checks editor assistance on panes made by featuredPane over a DBContext logged in to the ASSIST
 * database of the classic schema. Before all tests, the database gets a module math and the
 * four-line spec of package MATH in user_source, which code completion after $math. draws on. The
 * three tests share that context. They cover completion and insertion, the sticky-note life cycle
 * (add, edit, follow inserted text, hide, show, edit again, delete), and tool tips over object and
 * function references. The local find and items helpers search showing components and turn a list
 * model into one string.
 */
package designer.editor;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.editor.features.StickyNotesFeature;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;

/** Code completion, sticky notes and tool tips on a pane prepared by Features.installAllFeatures (classic schema). */
class EditorAssistTest {
    /**
     * Set once in start and shared by all tests of the class.
     */
    static DBContext context;

    @BeforeAll
    static void start() throws Exception {
        useNewDatabaseFolder("classic");
        try (Connection db = connect("ASSIST")) {
            store(db, "INSERT INTO p_modules (name) VALUES (?)", "math");
            String[] spec = {"PACKAGE math AS\n", "  FUNCTION add(a IN NUMBER, b IN NUMBER) RETURN NUMBER;\n",
                    "  PROCEDURE log_line(msg VARCHAR2);\n", "END math;\n"};
            for (int i = 0; i < spec.length; i++)
                store(db, "INSERT INTO user_source (name, type, line, text) VALUES (?, ?, ?, ?)", "MATH", "PACKAGE", i + 1, spec[i]);
        }
        context = logInTo("ASSIST");
    }

    static void store(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameters count from 1, so value k is bound at index k + 1 through setObject.
            for (int k = 0; k < values.length; k++)
                ps.setObject(k + 1, values[k]);
            ps.executeUpdate();
        }
    }

    static JEditorPane pane(String text) throws Exception {
        // The lambda turns a table and id into table:id, which gives object:12 for $*12 in the
        // tool tip test. The last argument is the length of the text.
        return featuredPane(context, (table, id) -> table + ":" + id, text, text.length());
    }

    /** The first showing component of the type in the window of c. */
    static <T extends Component> T find(Container root, Class<T> type) {
        // Searches depth first in component order and returns the first showing instance. It
        // returns null when there is none, which keeps waitFor polling.
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && child.isShowing())
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static String items(JList list) {
        // Each element is followed by a space, so two items give "math.add( math.log_line( ".
        String items = "";
        for (int i = 0; i < list.getModel().getSize(); i++)
            items += list.getModel().getElementAt(i) + " ";
        return items;
    }

    @Test
    void ctrlSpaceAfterAPackageAndADotOffersItsFunctionsAndPutsTheChosenOneIn() throws Exception {
        JEditorPane pane = pane("<p>");
        onEdt(() -> {
            type(pane, "$math.");
            press(pane, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
            return null;
        });
        Container window = SwingUtilities.getWindowAncestor(pane);
        JList list = waitFor(() -> find(window, JList.class));
        // Both package members are offered in spec order, each followed by an open parenthesis.
        assertEquals("math.add( math.log_line( ", onEdt(() -> items(list)));
        onEdt(() -> {
            type(pane, "l");
            return null;
        });
        // Typing l narrows the list to log_line; waitFor polls until a single item is left.
        assertEquals("math.log_line( ", waitFor(() -> list.getModel().getSize() == 1 ? items(list) : null));
        // The first Enter inserts the chosen name after $math. without its parenthesis. The second
        // Enter, with the list gone, adds a newline.
        assertEquals("<p>$math.log_line|<p>$math.log_line\n", onEdt(() -> {
            press(pane, KeyEvent.VK_ENTER, 0);
            String chosen = pane.getText();
            press(pane, KeyEvent.VK_ENTER, 0);
            return chosen + "|" + pane.getText();
        }));
        // Once the choice is made, no completion list is showing in the window.
        assertNull(onEdt(() -> find(window, JList.class)));
    }

    @Test
    void stickyNotesAreAddedEditedMovedWithTheirLineHiddenShownAndDeleted() throws Exception {
        JEditorPane pane = pane("line one\nline two");
        // The pane keeps its notes manager in the sticky-notes client property.
        StickyNotesManager manager = (StickyNotesManager) pane.getClientProperty("sticky-notes");
        onEdt(() -> {
            act(pane, "new-sticky-note");
            return null;
        });
        JTextArea view = waitFor(() -> find(pane, JTextArea.class));
        StickyNote note = onEdt(() -> manager.getSelectedStickyNote());
        // The note is placed at offset 17, the caret at the end of the 17-character text, and
        // takes the typed text when its view loses focus.
        assertEquals("remember 17", onEdt(() -> {
            assertTrue(view.isEditable());
            view.setText("remember");
            for (java.awt.event.FocusListener l : view.getFocusListeners()) l.focusLost(new FocusEvent(view, FocusEvent.FOCUS_LOST)); // not through the focus manager, which may drop it
            return note.getText() + " " + note.getPosition();
        }));
        onEdt(() -> {
            pane.getDocument().insertString(0, "new\n", null);
            return null;
        });
        // Inserting new followed by a newline (4 characters) at offset 0 moves the note from 17 to
        // 21. Its view moves to the y of that offset.
        assertTrue(waitFor(() -> note.getPosition() == 21 && view.getY() == pane.modelToView(21).y));
        onEdt(() -> {
            act(pane, "sticky-notes-switch-visible");
            return null;
        });
        waitFor(() -> !manager.isVisible() && !view.isVisible());
        // While the notes are hidden, the visibility menu element is unchecked. Switching again
        // shows the view, giving "false true".
        assertEquals("false true", onEdt(() -> {
            boolean checked = ((designer.editor.features.MenuCapable) pane.getClientProperty("sticky-notes-visible-menu"))
                    .createMenuElement().isSelected();
            act(pane, "sticky-notes-switch-visible");
            return checked + " " + view.isVisible();
        }));
        onEdt(() -> {
            // Sends a press with click count 2 to the note view before its text is edited again.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 3, 3, 2, false));
            return null;
        });
        assertEquals("again", onEdt(() -> {
            view.setText("again");
            for (java.awt.event.FocusListener l : view.getFocusListeners()) l.focusLost(new FocusEvent(view, FocusEvent.FOCUS_LOST)); // not through the focus manager, which may drop it
            return note.getText();
        }));
        onEdt(() -> {
            // Clicks the first item of the notes popup menu. The document is then left with no
            // notes (null) and no note view showing.
            JPopupMenu menu = StickyNotesFeature.createStickyNotesPopupMenu(pane);
            ((javax.swing.JMenuItem) menu.getComponent(0)).doClick();
            return null;
        });
        waitFor(() -> manager.getStickyNotes().getAll(pane.getDocument()) == null && find(pane, JTextArea.class) == null);
    }

    @Test
    void theToolTipIsTheDescriptionOfTheObjectOrFunctionUnderTheMouse() throws Exception {
        String text = "$*12 $math.add(1) plain";
        JEditorPane pane = pane(text);
        // Offset 1 lies in $*12, the offset of add lies in $math.add, and one past the start of
        // plain lies in a plain word. A point 20 pixels below the last line is outside all text.
        // These give object:12, function:math.add, null and null.
        assertEquals("object:12|function:math.add|null|null", onEdt(() -> {
            String tips = "";
            int[] at = {1, text.indexOf("add"), text.indexOf("plain") + 1};
            for (int offset : at) {
                Rectangle r = pane.modelToView(offset);
                tips += tip(pane, new Point(r.x + 1, r.y + r.height / 2)) + "|";
            }
            Rectangle last = pane.modelToView(text.length());
            return tips + tip(pane, new Point(2, last.y + last.height + 20));
        }));
    }

    static String tip(JEditorPane pane, Point p) {
        // A MOUSE_MOVED event at the point is passed to getToolTipText, the same way a hover asks
        // the pane for its tool tip.
        return pane.getToolTipText(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
    }
}
