/*
 * Logs in to two repositories whose databases hold different schemas, one through the login
 * dialog. It checks that the active session decides which module buttons the main window shows. It
 * also checks that disconnecting one session closes its connection and leaves the other active.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.List;

import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.main.MainFrame;
import torn.stdframe.LoginDialog;

/** The Connections menu logs in to several repositories, switches between them and disconnects. */
class ConnectionsTest {
    /**
     * Expected module buttons for a jpalio-schema session and a classic one. The comparison is
     * exact, so an extra or reordered button fails.
     */
    static final List<String> JPALIO = List.of("Obiekty", "Strony", "Przywileje", "Preferencje", "Połączenia", "O programie");
    static final List<String> CLASSIC = List.of("Konfiguracja", "Obiekty", "Strony", "Parametry", "Źródła", "Role", "Preferencje", "Połączenia", "O programie");

    /**
     * Polls until the showing buttons equal the list. The list is returned only so that waitFor
     * gets a non-null value to stop on.
     */
    static List<String> buttonsFor(List<String> expected) throws Exception {
        return waitFor(() -> buttonTexts(MainFrame.getInstance().getContentPane()).equals(expected) ? expected : null);
    }

    @Test
    void sessionsOpenSideBySideTheActiveOneSetsTheModulesAndDisconnectClosesOne() throws Exception {
        useNewDatabaseFolder("classic");
        // OTHER is created now, with the classic schema. Setting the schema property afterwards
        // makes REPO, created on its first login, a jpalio one.
        connect("OTHER").close();
        System.setProperty("oracle.stand_in.schema", "jpalio");
        // Other's spec carries no login or password, so choosing it opens the login dialog, while
        // Repo connects directly.
        startMainWindow("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:REPO(Repo)|localhost:1521:OTHER(Other)");

        chooseConnection("Other");
        LoginDialog dialog = waitFor(() -> showingWindow(LoginDialog.class, d -> true));
        assertEquals("Zaloguj się : Other", dialog.getTitle());
        // Choosing the same entry while its dialog is open must not open a second one. The sleep
        // gives such a dialog time to appear before the count.
        chooseConnection("Other");
        Thread.sleep(500);
        assertEquals(1, onEdt(() -> List.of(Window.getWindows()).stream().filter(w -> w instanceof LoginDialog && w.isShowing()).count()));
        onEdt(() -> {
            dialog.setLogin(LOGIN);
            dialog.setPassword(PASSWORD);
            button(dialog, "OK").doClick();
            return null;
        });
        waitFor(() -> context("Other") != null && Application.getActiveContext() == context("Other"));
        buttonsFor(CLASSIC);

        chooseConnection("Repo");
        waitFor(() -> Application.getActiveContext() == context("Repo"));
        buttonsFor(JPALIO);
        assertEquals(2, Application.getAvailableContexts().length);
        // A new String makes this check a lookup by equals, not by reference.
        assertSame(context("Repo"), Application.getAvailableContextByName(new String("Repo")));

        chooseConnection("Other");
        waitFor(() -> Application.getActiveContext() == context("Other"));
        buttonsFor(CLASSIC);

        DBContext repo = context("Repo");
        chooseConnection("Rozłącz Repo");
        Window confirm = window("Uwaga !");
        assertTrue(labels(confirm).contains("Na pewno rozłączyć Repo ?"));
        press(confirm, "Tak");
        waitFor(() -> context("Repo") == null);
        // Removing the context must also close its JDBC connection, not just drop it from the
        // list.
        assertTrue(repo.getSession().getConnection().isClosed());
        // Repo was not the active session, so Other stays active after it goes.
        assertSame(context("Other"), Application.getActiveContext());
        assertEquals(1, Application.getAvailableContexts().length);
    }
}
