/*
 * Checks that with the virtual-users schema, a login typed as jan keeps its own preferences
 * profile in p_designer_users. The database session runs under the master login. The
 * wait-dialog-popup-delay preference serves as a marker: each step sets a new value, logs in or
 * switches connection, and reads which value is in force. This shows when the stored profile was
 * saved, loaded or left alone under the load-on-login settings on-first-login and on-each-login.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import designer.main.MainFrame;
import torn.prefs.Preferences;

/**
 * With virtual users each typed login keeps its profile in p_designer_users, saved on logout and
 * loaded on login as /profile-management says; the database session uses the master login.
 */
class VirtualUsersProfileTest {
    /**
     * Writes one value into a node of the global preferences on the EDT.
     */
    static void put(String node, String key, Object value) throws Exception {
        onEdt(() -> { Preferences.getGlobalInstance().node(node).put(key, value); return null; });
    }

    /**
     * Returns 0 when the key is unset.
     */
    static int delay() {
        return Preferences.getGlobalInstance().node("/data-transfer").getInt("wait-dialog-popup-delay", 0);
    }

    /**
     * Chooses a connection by its menu name. For a login not yet known, a confirm dialog asks
     * whether to create user jan and is answered Tak.
     */
    static void login(String name, boolean newUser) throws Exception {
        chooseConnection(name);
        if (newUser) {
            Window confirm = window("Uwaga !");
            assertTrue(labels(confirm).contains("Nie istnieje użytkownik jan, utworzyć ?"));
            press(confirm, "Tak");
        }
        // the title follows the active context once its profile is updated
        waitFor(() -> MainFrame.getInstance().getTitle().equals("PALIO Designer : " + name));
    }

    @Test
    void theProfileIsSavedOnLogoutAndLoadedOnTheFirstOrEachLogin() throws Exception {
        useNewDatabaseFolder("jpalio");
        connect("REPO").close();
        connect("OTHER").close();
        // jan is the virtual login, and the login after as is the master login. The assertions
        // below show the database session uses the master login.
        String spec = "jan/" + PASSWORD + " as " + LOGIN + "@localhost:1521:";
        startMainWindow("database.connection_spec=" + spec + "REPO(Repo)|" + spec + "OTHER(Other)",
                        "application.authentication_schema=virtual-users");
        login("Repo", true);
        assertEquals("jan", context("Repo").getUserLogin());
        assertEquals(LOGIN, context("Repo").getConnection().getMetaData().getUserName().toLowerCase());
        put("/data-transfer", "wait-dialog-popup-delay", 4321);
        put("/profile-management", "load-on-login", "on-first-login");
        put("/profile-management", "save-on-logout", true);

        chooseConnection("Rozłącz Repo");
        press(window("Uwaga !"), "Tak");
        waitFor(() -> context("Repo") == null);
        // After a logout with save-on-logout on, REPO's p_designer_users holds jan's profile. Its
        // bytes, read as UTF-8 text, include the 4321 delay set earlier.
        try (Connection c = connect("REPO"); ResultSet rs = c.createStatement().executeQuery("SELECT user_login, user_profile FROM p_designer_users")) {
            assertTrue(rs.next());
            assertEquals("jan", rs.getString(1));
            assertTrue(new String(rs.getBytes(2), "UTF-8").contains(">4321<"));
        }

        put("/data-transfer", "wait-dialog-popup-delay", 1111);
        login("Repo", false);
        // Under on-first-login, reconnecting to Repo loads the stored profile, so 1111 gives way
        // to 4321.
        assertEquals(4321, delay());

        put("/data-transfer", "wait-dialog-popup-delay", 2222);
        login("Other", true);
        login("Repo", false);
        // Switching to Other and back to Repo does not reload the profile under on-first-login, so
        // 2222 stays.
        assertEquals(2222, delay());

        put("/profile-management", "load-on-login", "on-each-login");
        login("Other", false);
        login("Repo", false);
        // Under on-each-login, coming back to Repo reloads its stored profile, and the delay
        // returns to 4321.
        assertEquals(4321, delay());
    }
}
