/* Stand-in for torn.util.Session of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A user's database session: a JDBC connection opened with the user's login and password to the
 * URL in the system property "database.connection_spec" (read when the session is created, and
 * kept for regenerateConnection).
 *
 * The LoginProcess that creates a session hands it the URL it was started with
 * (setThreadConnectionSpec), so two logins started one after the other each reach their own
 * database even though they share the system property; and it sets a close hook, run when the
 * session is closed, through which the process finalizes the session.
 */
public class Session {
    private static final ThreadLocal threadConnectionSpec = new ThreadLocal();

    private final String connectionSpec;
    private final String login;
    private final String password;
    private Connection connection;
    private Runnable closeHook;
    private boolean closed = false;

    public Session(String login, String password) throws SQLException {
        String spec = (String)threadConnectionSpec.get();
        this.connectionSpec = spec != null ? spec : System.getProperty("database.connection_spec");
        this.login = login;
        this.password = password;
        this.connection = DriverManager.getConnection(connectionSpec, login, password);
    }

    /**
     * Sessions created afterwards on the calling thread connect to spec instead of the system
     * property; null goes back to the property.
     */
    public static void setThreadConnectionSpec(String spec) {
        threadConnectionSpec.set(spec);
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    /**
     * Opens a new connection with the session's URL and credentials, makes it the session's
     * connection and closes the old one. Returns the new connection, or null when it cannot be
     * opened (the session then keeps the old one).
     */
    public Connection regenerateConnection() {
        Connection newConnection;
        try {
            newConnection = DriverManager.getConnection(connectionSpec, login, password);
        } catch (SQLException e) {
            return null;
        }
        Connection old;
        synchronized (this) {
            old = connection;
            connection = newConnection;
        }
        closeQuietly(old);
        return newConnection;
    }

    /** Run once, before the connection is closed, when the session is closed. */
    public synchronized void setCloseHook(Runnable hook) {
        closeHook = hook;
    }

    /**
     * Runs the close hook, on the calling thread, while the connection still works, and then
     * closes the connection. Later calls do nothing.
     */
    public void close() {
        Runnable hook;
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            hook = closeHook;
        }
        try {
            if (hook != null)
                hook.run();
        } finally {
            closeQuietly(getConnection());
        }
    }

    private static void closeQuietly(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            // the connection is given up either way
        }
    }
}
