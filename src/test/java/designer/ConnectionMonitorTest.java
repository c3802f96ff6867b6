/*
 * Drives one repository session through a lost and regained database, checking the monitor
 * window's label and whether the session's JDBC connection object is replaced. Each state change
 * is awaited by polling on the event thread.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The connection state monitor shows the state; a broken connection is made again. */
class ConnectionMonitorTest {
    @Test
    void theMonitorShowsABrokenConnectionAndTheRegeneratorReconnects() throws Exception {
        useNewDatabaseFolder("jpalio");
        startMainWindow("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:REPO(Repo)");
        chooseConnection("Repo");
        waitFor(() -> context("Repo"));
        click(appMenuItem("Aplikacja", "Pokaż stan połączenia"));
        Window monitor = window("Stan połączenia");
        assertEquals("Połączony\n", labels(monitor));
        // The monitor is closed here, so the later wait shows that it reopens by itself when the
        // connection breaks.
        press(monitor, "OK");
        waitFor(() -> !monitor.isShowing());

        // the database goes down and cannot be logged in to for a while
        Connection broken = context("Repo").getConnection();
        sql("REPO", PASSWORD, "ALTER USER " + LOGIN + " SET PASSWORD 'changed'");
        sql("REPO", "changed", "SHUTDOWN");
        // Reading the data makes the session touch the closed database, which is what lets the
        // break be noticed.
        readAnew();
        waitFor(() -> monitor.isShowing() && labels(monitor).equals("Nie połączony\n"));
        // While the login keeps failing, no reconnect can succeed, so the session still holds the
        // broken object.
        assertSame(broken, context("Repo").getConnection());

        sql("REPO", "changed", "ALTER USER " + LOGIN + " SET PASSWORD '" + PASSWORD + "'");
        readAnew();
        waitFor(() -> labels(monitor).equals("Połączony\n"));
        // A new connection object shows the reconnect happened. Reading MIME_TYPES through it and
        // getting zero rows shows it works.
        assertNotSame(broken, context("Repo").getConnection());
        assertEquals(0, onEdt(() -> context("Repo").container("MIME_TYPES").getAll((torn.bo.Condition) null).length));
    }
}
