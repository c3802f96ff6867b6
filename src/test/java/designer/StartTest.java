/*
 * Starts the application with only a connection spec and no mode, on a fresh jpalio folder. The
 * main window must show with at least the Połączenia, O programie and Preferencje buttons, and no
 * login dialog may be showing.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.stdframe.LoginDialog;

/** The default start (multiple-sites) opens the main window without a session. */
class StartTest {
    @Test
    void multipleSitesOpensTheMainWindowWithConnectionsAboutAndPreferences() throws Exception {
        useNewDatabaseFolder("jpalio");
        Main.main(new String[] {"database.connection_spec=localhost:1521:REPO"});
        List<String> buttons = waitFor(() -> MainFrame.getInstance().isShowing() ? buttonTexts(MainFrame.getInstance().getContentPane()) : null);
        // containsAll allows more buttons than these three; on failure, the message holds the
        // actual list.
        assertTrue(buttons.containsAll(List.of("Połączenia", "O programie", "Preferencje")), buttons.toString());
        assertNull(onEdt(() -> showingWindow(LoginDialog.class, d -> true)));
    }
}
