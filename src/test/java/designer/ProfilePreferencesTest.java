/*
 * Starts Main in this JVM on a fresh database folder with virtual-users authentication and no
 * login. It checks that the profile-management page's controls are enabled, then that OK stores
 * the chosen load option and the save-on-logout flag in the global preferences.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.gui.JRadioGroup;
import torn.prefs.Preferences;

/** Under virtual-users the profile-management page can be changed (without a session too). */
class ProfilePreferencesTest {
    @Test
    void theProfilePageIsEnabledUnderVirtualUsersAndStoresTheChoice() throws Exception {
        useNewDatabaseFolder("jpalio");
        Main.main(new String[] {"database.connection_spec=localhost:1521:REPO", "application.authentication_schema=virtual-users"});
        waitFor(() -> MainFrame.getInstance().isShowing());
        JInternalFrame f = openModule("Preferencje", "Preferencje");
        Container page = preferencesPage(f, "Profile użytkownika");
        // Unlike under no-authentication, both controls must be enabled here.
        assertTrue(find(page, JRadioGroup.class, x -> true).isEnabled() && checkBox(page, "Zapisz przed wylogowaniem").isEnabled());
        onEdt(() -> {
            find(page, JRadioButton.class, b -> "Przy każdym logowaniu".equals(b.getText())).doClick();
            checkBox(page, "Zapisz przed wylogowaniem").doClick();
            button(f, "OK").doClick();
            return null;
        });
        Preferences node = Preferences.getGlobalInstance().node("/profile-management");
        // "Przy każdym logowaniu" is stored as "on-each-login", and the ticked checkbox as TRUE.
        assertEquals("on-each-login", node.get("load-on-login"));
        assertEquals(Boolean.TRUE, node.get("save-on-logout"));
    }
}
