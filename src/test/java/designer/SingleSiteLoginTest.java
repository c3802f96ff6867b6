/*
 * Starts single-site mode with a connection spec that has no display name, so the login dialog
 * title shows the raw host:port:SID. The test first submits a wrong password. It expects the Błąd
 * logowania dialog while the login dialog stays showing and the main frame stays hidden. It then
 * submits the right password and expects the main window with the five jPalio module buttons in a
 * fixed order.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.stdframe.LoginDialog;

/** single-site mode logs in through the dialog first; a wrong password keeps the dialog. */
class SingleSiteLoginTest {
    @Test
    void wrongPasswordKeepsTheDialogAndTheRightOneOpensTheJPalioModules() throws Exception {
        useNewDatabaseFolder("jpalio");
        connect("REPO").close();
        Main.main(new String[] {"database.connection_spec=localhost:1521:REPO", "application.mode=single-site"});

        LoginDialog dialog = waitFor(() -> showingWindow(LoginDialog.class, d -> true));
        assertEquals("Zaloguj się : localhost:1521:REPO", dialog.getTitle());
        onEdt(() -> {
            dialog.setLogin(LOGIN);
            dialog.setPassword("wrong");
            button(dialog, "OK").doClick();
            return null;
        });
        JDialog error = waitFor(() -> showingWindow(JDialog.class, d -> "Błąd logowania".equals(d.getTitle())));
        // The error dialog is disposed directly, so the same login dialog can be checked and used
        // for the second attempt.
        onEdt(() -> { error.dispose(); return null; });
        assertTrue(onEdt(dialog::isShowing));
        assertFalse(onEdt(() -> MainFrame.getInstance().isShowing()));

        onEdt(() -> {
            dialog.setPassword(PASSWORD);
            button(dialog, "OK").doClick();
            return null;
        });
        List<String> buttons = waitFor(() -> MainFrame.getInstance().isShowing() ? buttonTexts(MainFrame.getInstance().getContentPane()) : null);
        // The lists are compared with equals, so both the set of module buttons and their order
        // are fixed.
        assertEquals(List.of("Obiekty", "Strony", "Przywileje", "Preferencje", "O programie"), buttons);
        waitFor(() -> !dialog.isShowing()); // disposed once the session is open, after the main window shows
    }
}
