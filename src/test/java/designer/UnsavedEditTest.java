/*
 * Edits the name of a source without saving, then tries twice to select another table row.
 * Answering Anuluj to the save question must bring the selection back to row 0, with the edit
 * still in the field and not yet stored. Answering Tak must store the edit and load the other
 * source.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/** Leaving an item with unsaved edits asks first: Cancel keeps the item and the edit, Yes saves. */
class UnsavedEditTest {
    @Test
    void cancelKeepsTheEditedItemAndYesSavesIt() throws Exception {
        startLoggedIn("classic", "VETO", SourcesTest.DATA);
        JInternalFrame module = openModule("Źródła", "Źródła");
        JTree tree = find(module, JTree.class, t -> true);
        JTable table = find(module, JTable.class, t -> true);
        JTextField name = (JTextField) field(module, "Nazwa");
        selectNode(tree, "Tabele");
        // With subtypes included, Tabele lists two sources, and the editor shows Klienci for the
        // first row.
        waitFor(() -> table.getRowCount() == 2 && "Klienci".equals(name.getText()));
        onEdt(() -> { name.setText("Odbiorcy"); return null; });

        // Row 1 holds Kraje, which the editor shows once the move is allowed.
        onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        answer("Zapisać zmiany ?", "Anuluj");
        waitFor(() -> table.getSelectedRow() == 0);
        assertEquals("Odbiorcy", name.getText());
        // Zapisz stays enabled, so the edit is still pending, and the database still holds
        // Klienci.
        assertTrue(button(module, "Zapisz").isEnabled());
        assertEquals(List.of(List.of("Klienci")), query("VETO", "SELECT name FROM p_sources WHERE id = 1"));

        onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        answer("Zapisać zmiany ?", "Tak");
        waitFor(() -> "Kraje".equals(name.getText()));
        assertEquals(List.of(List.of("Odbiorcy")), query("VETO", "SELECT name FROM p_sources WHERE id = 1"));
    }
}
