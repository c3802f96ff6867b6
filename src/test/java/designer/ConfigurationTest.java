/*
 * Checks the Configuration form on a classic repository. Only CONFIG rows with id 1 and up get a
 * field. Editing enables Save and Cancel. Save writes the values and Cancel restores the stored
 * ones. A parameter added after the form was built must keep its value through Save and Cancel.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Configuration module edits the CONFIG rows with key 1 and up; Save writes, Cancel reloads. */
class ConfigurationTest {
    @Test
    void editingEnablesSaveWhichWritesAndCancelReloads() throws Exception {
        // Row 0 exists to prove that ids below 1 are not shown.
        startLoggedIn("classic", "CONF",
            "INSERT INTO p_config (id, parameter, value) VALUES (0, 'hidden', 'x')",
            "INSERT INTO p_config (id, parameter, value) VALUES (1, 'site.name', 'Demo')",
            "INSERT INTO p_config (id, parameter, value) VALUES (2, 'site.lang', 'pl')");
        JInternalFrame frame = openModule("Konfiguracja", "Parametry konfiguracji");
        JTextField name = (JTextField) field(frame, "site.name");
        JTextField lang = (JTextField) field(frame, "site.lang");
        assertNull(find(frame, JLabel.class, l -> "hidden".equals(l.getText())));
        assertEquals("Demo", name.getText());
        assertFalse(button(frame, "Zapisz").isEnabled());

        onEdt(() -> { name.setText("Nowa"); return null; });
        assertTrue(button(frame, "Zapisz").isEnabled() && button(frame, "Anuluj").isEnabled());
        onEdt(() -> { button(frame, "Zapisz").doClick(); return null; });
        // After Save, the two visible rows hold Nowa and pl, and Save is disabled again.
        assertEquals(List.of(List.of("Nowa"), List.of("pl")), query("CONF", "SELECT value FROM p_config WHERE id > 0 ORDER BY id"));
        assertFalse(button(frame, "Zapisz").isEnabled());

        // Cancel must discard the unsaved en and bring back pl.
        onEdt(() -> { lang.setText("en"); button(frame, "Anuluj").doClick(); return null; });
        assertEquals("pl", lang.getText());
        assertFalse(button(frame, "Anuluj").isEnabled());

        // a parameter added after the form was built keeps its value through Save and Cancel
        sql("CONF", PASSWORD, "INSERT INTO p_config (id, parameter, value) VALUES (3, 'site.new', 'keep')");
        click(appMenuItem("Aplikacja", "Odśwież dane"));
        // Save must write en and leave site.new at keep. Cancel then restores en.
        onEdt(() -> { lang.setText("en"); button(frame, "Zapisz").doClick(); return null; });
        assertEquals(List.of(List.of("Nowa"), List.of("en"), List.of("keep")), query("CONF", "SELECT value FROM p_config WHERE id > 0 ORDER BY id"));
        onEdt(() -> { lang.setText("de"); button(frame, "Anuluj").doClick(); return null; });
        assertEquals("en", lang.getText());
    }
}
