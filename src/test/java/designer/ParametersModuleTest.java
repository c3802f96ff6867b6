/*
 * Drives the Parameters module through its GUI against a database seeded with DATA, checking the
 * rows in p_params after each step. A parameter is added through the form, with its page picked in
 * a selection frame. Another is edited in the table and saved, and the added one is deleted.
 * Finally, with the MDI preference switched off, the module's frame is shown to be its own window.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import designer.select.SelectionFrame;

/** The Parameters module: add through the form and the selection frames, edit cells, save, delete. */
class ParametersModuleTest {
    /**
     * Seeds one source, one object and two pages (1 'Start', 2 'Kontakt'), plus parameter id 1 on
     * page 1; choosing 'Kontakt' later is what turns a page_id into 2.
     */
    static final String[] DATA = {
        "INSERT INTO p_source_types (id, parent_id, name) VALUES (2, 1, 'Tabele')",
        "INSERT INTO p_sources (id, type_id, name, table_name, column_name) VALUES (1, 2, 'Klienci', 'klienci', 'id')",
        "INSERT INTO p_objects (id, type_id, name) VALUES (1, 1, 'Naglowek')",
        "INSERT INTO p_pages (id, type_id, name) VALUES (1, 1, 'Start')",
        "INSERT INTO p_pages (id, type_id, name) VALUES (2, 1, 'Kontakt')",
        "INSERT INTO p_params (id, param_nr, row_id, page_id, source_id, object_id) VALUES (1, 1, 10, 1, 1, 1)"};

    @Test
    void addEditSaveAndDeleteParameters() throws Exception {
        startLoggedIn("classic", "PARAMS", DATA);
        JInternalFrame module = openModule("Parametry", "Parametry");
        JTable table = find(module, JTable.class, t -> true);
        // The table fills asynchronously, so the assertions wait for the one seeded parameter
        // before going on.
        waitFor(() -> table.getRowCount() == 1);

        // clickLater is used because OK on the empty form raises a modal message that would block
        // the caller; answer then dismisses it.
        clickLater(button(module, "Dodaj"));
        JFrame form = waitFor(() -> showingWindow(JFrame.class, f -> "Dodaj parametr".equals(f.getTitle())));
        clickLater(button(form, "OK"));
        answer("Pole \"PARAMETER_NR\" nie może być puste", "OK");

        onEdt(() -> {
            ((JTextField) field(form, "PARAMETER_NR")).setText("2");
            ((JTextField) field(form, "ROW_ID")).setText("5");
            ((JComboBox) field(form, "Obiekt")).setSelectedIndex(0);
            ((JComboBox) field(form, "Żródło")).setSelectedIndex(0);
            // The page is not set through the combo directly; its field button opens a selection
            // frame that chooseInSelectionFrame then handles.
            fieldButton(form, "Strona").doClick();
            return null;
        });
        chooseInSelectionFrame("Kontakt");
        assertEquals("Kontakt", onEdt(() -> ((JComboBox) field(form, "Strona")).getSelectedItem().toString()));
        onEdt(() -> { button(form, "OK").doClick(); return null; });
        // id <> 1 leaves out the seeded row; expected is nr 2, row 5, page 2 (Kontakt), and source
        // 1 and object 1, reached through index 0 of each combo.
        assertEquals(List.of(List.of("2", "5", "2", "1", "1")), query("PARAMS", "SELECT param_nr, row_id, page_id, source_id, object_id FROM p_params WHERE id <> 1"));

        // a number and a page (through the popup cell editor) edited in the table, then saved
        waitFor(() -> table.getRowCount() == 2);
        // Column 0 of row 0 takes the number 7, and editing column 2 opens the page cell's popup
        // editor, which shows a selection frame.
        onEdt(() -> { table.setValueAt(7, 0, 0); table.editCellAt(0, 2); return null; });
        chooseInSelectionFrame("Kontakt");
        onEdt(() -> { button(module, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("7", "2")), query("PARAMS", "SELECT param_nr, page_id FROM p_params WHERE id = 1"));

        // Row 1 is the added parameter; once it is deleted only the seeded one is left, so the
        // count is 1.
        onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        waitFor(() -> button(module, "Usuń").isEnabled());
        clickLater(button(module, "Usuń"));
        answer("Na pewno usunąć parametr", "Tak");
        assertEquals(List.of(List.of("1")), query("PARAMS", "SELECT COUNT(*) FROM p_params"));

        // with separate windows the module's frame (the parent of its forms and messages) is its own window
        onEdt(() -> { torn.prefs.Preferences.getGlobalInstance().node("/gui/general").put("mdi", Boolean.FALSE); return null; });
        // Turning "mdi" off reopens the module in a standalone JFrame titled "Parametry", and the
        // module manager must hand back that same frame.
        JFrame standalone = waitFor(() -> showingWindow(JFrame.class, f -> "Parametry".equals(f.getTitle())));
        assertSame(standalone, onEdt(() -> designer.main.ModuleManager.openModule("PARAMETERS_MODULE").getFrame()));
    }

    /** Picks the item in the list of the showing selection frame and presses its OK. */
    static void chooseInSelectionFrame(String item) throws Exception {
        // The OK is pressed only after it becomes enabled once an item is selected, and the helper
        // returns only after the frame closes, so the caller sees the chosen value.
        SelectionFrame frame = waitFor(() -> showingWindow(SelectionFrame.class, f -> true));
        JList list = find(frame, JList.class, l -> true);
        selectItem(list, item);
        waitFor(() -> button(frame, "OK").isEnabled());
        onEdt(() -> { button(frame, "OK").doClick(); return null; });
        waitFor(() -> !frame.isShowing());
    }
}
