/*
 * Checks that a connection spec carrying both login and password starts the application in
 * single-site mode without showing the login dialog. The test expects the classic repository's
 * module buttons in the main window and a non-jPalio active context named Classic.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.stdframe.LoginDialog;

/** A spec with login and password logs in without the dialog; a classic repository's modules show. */
class AutoLoginTest {
    @Test
    void specWithPasswordLogsInToTheClassicRepositoryWithoutTheDialog() throws Exception {
        useNewDatabaseFolder("classic");
        connect("CLASSIC").close();
        Main.main(new String[] {"database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:CLASSIC(Classic)",
                                "application.mode=single-site"});
        // Returns null until the main frame is showing, so waitFor keeps polling until then.
        List<String> buttons = waitFor(() -> MainFrame.getInstance().isShowing() ? buttonTexts(MainFrame.getInstance().getContentPane()) : null);
        assertEquals(List.of("Konfiguracja", "Obiekty", "Strony", "Parametry", "Źródła", "Role", "Preferencje", "O programie"), buttons);
        assertNull(onEdt(() -> showingWindow(LoginDialog.class, d -> true)));
        assertEquals("Classic", Application.getActiveContext().getName());
        assertFalse(Application.getActiveContext().isJPalio());
    }
}
