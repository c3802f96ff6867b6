/*
 * Carries out the logon for one ConnectionInfo. It fills in and registers the login dialog,
 * creates the Session, and then opens it through Application.openSession on the Swing thread. When
 * the session ends it is closed again through Application.closeSession, using the connection's
 * name. The login the user typed is kept in userLogin, and createLoginMonitor stores the monitor
 * whose visibility the message hook controls while the session opens.
 */
package designer;

import designer.main.MainFrame;
import designer.util.ConnectionInfo;
import designer.util.Messages;
import designer.util.VisibilityHook;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import torn.stdframe.LoginDialog;
import torn.util.InitializationException;
import torn.util.Session;
import torn.util.process.LoginProcess;
import torn.util.process.ProcessMonitor;

class ConnectionLoginProcess extends LoginProcess {
    final ConnectionInfo connectionInfo;

    private final boolean attemptAutoLogon;
    private final String defaultLogin;
    private final String defaultPassword;

    ProcessMonitor processMonitor;

    /**
     * The login as the user typed it, set in createSession and passed to openSession, even when
     * the Session itself was opened with the master login.
     */
    String userLogin;

    ConnectionLoginProcess(boolean obtainProtectConnection,
            boolean waitForConnection, boolean shutdownOnError, Runnable onCancel,
            ConnectionInfo connectionInfo, boolean attemptAutoLogon, String defaultLogin,
            String defaultPassword) throws InitializationException, SQLException {

        super(obtainProtectConnection, waitForConnection, shutdownOnError, onCancel);
        this.connectionInfo = connectionInfo;
        this.attemptAutoLogon = attemptAutoLogon;
        this.defaultLogin = defaultLogin;
        this.defaultPassword = defaultPassword;
    }

    protected void finalizeSession(Session session) {
        Application.closeSession(connectionInfo.getName());
    }

    protected void initializeSession(final Session session) throws InitializationException {
        try {
            // A one-element array carries the checked InitializationException out of the Runnable,
            // which cannot throw it, and it is rethrown on the calling thread.
            final InitializationException[] error = {null};
            // Sesja inicjalizowana jest w wątku Swinga
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    VisibilityHook visibilityHook = new VisibilityHook() {
                                                public void setVisible(boolean visible) {
                                                    processMonitor.setVisible(visible);
                                                }
                                            };
                    try {
                        // Komunikaty sterują widocznością monitora logowania na czas otwierania sesji
                        Messages.registerVisibilityHook(visibilityHook);
                        Application.openSession(connectionInfo.getName(), userLogin, session);
                    } catch (InitializationException e) {
                        error[0] = e;
                    } finally {
                        Messages.unregisterVisibilityHook(visibilityHook);
                    }
                }
            });
            if (error[0] != null)
                throw error[0];
        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
            // run catches the only checked exception openSession declares, so whatever it throws
            // is unchecked and the cast holds.
            throw (RuntimeException)e.getTargetException();
        }
    }

    protected Session createSession(String login, String password) throws SQLException {
        userLogin = login;
        // Hack to allow a single master database users for user virtualization
        if ("virtual-users".equals(Globals.getStringParameter("application.authentication_schema")))
            login = connectionInfo.getMasterLogin() != null ? connectionInfo.getMasterLogin() : "designer";
        return new Session(login, password);
    }

    protected ProcessMonitor createLoginMonitor(Runnable onCancel) {
        processMonitor = super.createLoginMonitor(onCancel);
        if ("multiple-sites".equals(Globals.getStringParameter("application.mode")))
            processMonitor.setWaitDialogParent(MainFrame.getInstance());
        return processMonitor;
    }

    protected LoginDialog createLoginDialog() {
        LoginDialog dialog = super.createLoginDialog();
        Application.existingLoginDialogs.put(connectionInfo, dialog);
        // The close listener removes this dialog from Application.existingLoginDialogs, so a later
        // logon for this connection builds a new dialog.
        dialog.addWindowListener(new LoginDialogCloseListener(this));
        if (!attemptAutoLogon) {
            // XXX co jesli ktos chce podac puste hasło ???
            dialog.setLogin(defaultLogin != null ? defaultLogin : Globals.getStringParameter("login.default_login"));
            dialog.setPassword(defaultPassword != null ? defaultPassword : Globals.getStringParameter("login.default_password"));
        }
        return dialog;
    }
}
