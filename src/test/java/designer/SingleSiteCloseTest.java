/*
 * Starts the application in single-site mode on a fresh jpalio database folder and logs in through
 * the dialog, then sends WINDOW_CLOSING to the main frame. A login dialog must show again, titled
 * with Repo, the name given in parentheses in the connection spec. The main frame must no longer
 * be showing.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.stdframe.LoginDialog;

/** In single-site mode closing the main window goes back to the login. */
class SingleSiteCloseTest {
    @Test
    void closingTheMainWindowShowsTheLoginAgain() throws Exception {
        useNewDatabaseFolder("jpalio");
        Main.main(new String[] {"database.connection_spec=localhost:1521:REPO(Repo)", "application.mode=single-site"});
        LoginDialog first = waitFor(() -> showingWindow(LoginDialog.class, d -> true));
        onEdt(() -> {
            first.setLogin(LOGIN);
            first.setPassword(PASSWORD);
            button(first, "OK").doClick();
            return null;
        });
        MainFrame frame = waitFor(() -> MainFrame.getInstance().isShowing() ? MainFrame.getInstance() : null);
        // The close arrives as a window event dispatched on the EDT, so the frame's own
        // window-closing handling runs rather than a direct dispose.
        onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
        LoginDialog again = waitFor(() -> showingWindow(LoginDialog.class, d -> true));
        assertEquals("Zaloguj się : Repo", again.getTitle());
        assertFalse(onEdt(frame::isShowing));
    }
}
