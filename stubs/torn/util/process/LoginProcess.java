/* Stand-in for torn.util.process.LoginProcess of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util.process;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import torn.stdframe.LoginDialog;
import torn.util.InitializationException;
import torn.util.Session;

/**
 * Logs a user in: asks for login and password, opens and initializes a Session.
 *
 * start() works from any thread; the windows are handled on the event dispatch thread.
 * <ul>
 * <li>With attemptAutoLogon the given credentials are tried first, without a dialog.
 * Otherwise, or when that fails, the LoginDialog (createLoginDialog) is shown.</li>
 * <li>OK: on a background thread, with the wait dialog of the ProcessMonitor
 * (createLoginMonitor) shown, createSession and then initializeSession run. A failure
 * (SQLException, InitializationException) is shown in an error message and the dialog stays
 * for another try. Success disposes the dialog.</li>
 * <li>Cancel or the dialog's close box dispose the dialog and then run onCancel, if any.</li>
 * <li>Cancelling the wait dialog gives the login dialog back at once; a session opened for that
 * attempt afterwards is closed unused.</li>
 * <li>When the session is closed (Session.close()), finalizeSession runs.</li>
 * <li>Any other throwable from createSession or initializeSession is shown as an internal error;
 * with shutdownOnError the program then exits with status 1, otherwise the dialog stays.</li>
 * <li>With waitForConnection, start() called outside the event dispatch thread returns only when
 * the login has ended, by success or cancel.</li>
 * </ul>
 * The URL the session connects to is the system property "database.connection_spec" as it was
 * when the process was created.
 */
public class LoginProcess {
    /** Kept from the constructor; the stand-in gives it no meaning of its own. */
    protected final boolean obtainProtectConnection;
    protected final boolean waitForConnection;
    protected final boolean shutdownOnError;
    private final Runnable onCancel;
    private final String connectionSpec = System.getProperty("database.connection_spec");
    private final CountDownLatch finished = new CountDownLatch(1);

    private String autoLogin;
    private String autoPassword;
    private Image loginDialogIcon;
    private String loginDialogTitle = "Logowanie";

    private LoginDialog dialog;
    private ProcessMonitor monitor;
    /** Number of the current attempt; a cancelled attempt's number is passed. */
    private int attempt = 0;
    private boolean busy = false;

    public LoginProcess(boolean obtainProtectConnection, boolean waitForConnection,
            boolean shutdownOnError, Runnable onCancel) {
        this.obtainProtectConnection = obtainProtectConnection;
        this.waitForConnection = waitForConnection;
        this.shutdownOnError = shutdownOnError;
        this.onCancel = onCancel;
    }

    /** The credentials start() tries first, without showing the dialog. */
    public void attemptAutoLogon(String login, String password) {
        autoLogin = login;
        autoPassword = password;
    }

    public void setLoginDialogIcon(Image icon) {
        loginDialogIcon = icon;
    }

    public void setLoginDialogTitle(String title) {
        loginDialogTitle = title;
    }

    public void start() {
        Runnable begin = new Runnable() {
            public void run() {
                monitor = createLoginMonitor(new Runnable() {
                    public void run() {
                        cancelAttempt();
                    }
                });
                if (autoLogin != null)
                    beginAttempt(autoLogin, autoPassword);
                else
                    showDialog();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            begin.run();
            return;
        }
        SwingUtilities.invokeLater(begin);
        if (waitForConnection) {
            try {
                finished.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Overridables

    protected Session createSession(String login, String password) throws SQLException {
        return new Session(login, password);
    }

    /** Prepares a newly opened session for use; runs on the login thread. */
    protected void initializeSession(Session session) throws InitializationException {
    }

    /** Runs when the session is closed, on the thread that closes it. */
    protected void finalizeSession(Session session) {
    }

    /** The wait dialog shown while a login is attempted; onCancel abandons the attempt. */
    protected ProcessMonitor createLoginMonitor(Runnable onCancel) {
        return new ProcessMonitor(loginDialogTitle, "Trwa logowanie, prosz\u0119 czeka\u0107...", onCancel);
    }

    /** A new login dialog with the title and icon set for this process. */
    protected LoginDialog createLoginDialog() {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.setTitle(loginDialogTitle);
        if (loginDialogIcon != null)
            loginDialog.setIconImage(loginDialogIcon);
        return loginDialog;
    }

    // The process, on the event dispatch thread

    private void showDialog() {
        if (dialog == null) {
            dialog = createLoginDialog();
            dialog.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (busy)
                        return;
                    if (LoginDialog.OK.equals(e.getActionCommand()))
                        beginAttempt(dialog.getLogin(), dialog.getPassword());
                    else
                        cancel();
                }
            });
            if (monitor.getWaitDialogParent() == null)
                monitor.setWaitDialogParent(dialog);
        }
        dialog.setInputEnabled(true);
        dialog.show();
        dialog.focusField();
    }

    private void cancel() {
        dialog.dispose();
        if (onCancel != null)
            onCancel.run();
        finished.countDown();
    }

    private void beginAttempt(final String login, final String password) {
        busy = true;
        final int number = ++attempt;
        if (dialog != null)
            dialog.setInputEnabled(false);
        monitor.setVisible(true);
        Thread thread = new Thread("Login") {
            public void run() {
                Session session = null;
                Throwable error = null;
                boolean initialized = false;
                try {
                    Session.setThreadConnectionSpec(connectionSpec);
                    session = createSession(login, password);
                    if (isCurrent(number)) {
                        initialized = true;
                        initializeSession(session);
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    Session.setThreadConnectionSpec(null);
                }
                final Session s = session;
                final Throwable t = error;
                final boolean i = initialized;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        endAttempt(number, s, t, i);
                    }
                });
            }
        };
        thread.start();
    }

    private synchronized boolean isCurrent(int number) {
        return number == attempt;
    }

    private void cancelAttempt() {
        synchronized (this) {
            attempt++;
        }
        busy = false;
        monitor.setVisible(false);
        showDialog();
    }

    /**
     * A session that was initialized is kept even if the attempt was cancelled meanwhile (the
     * initialization could not be stopped); one that was not, or whose creation or
     * initialization failed, is closed unused.
     */
    private void endAttempt(int number, final Session session, Throwable error, boolean initialized) {
        if (error == null && initialized) {
            busy = false;
            monitor.setVisible(false);
            session.setCloseHook(new Runnable() {
                public void run() {
                    finalizeSession(session);
                }
            });
            if (dialog != null)
                dialog.dispose();
            finished.countDown();
            return;
        }
        if (session != null)
            session.close();
        if (!isCurrent(number))
            return;
        busy = false;
        monitor.setVisible(false);
        java.awt.Component parent = dialog != null && dialog.isShowing() ? dialog : null;
        if (error instanceof SQLException || error instanceof InitializationException) {
            JOptionPane.showMessageDialog(parent, error.getMessage(), "B\u0142\u0105d logowania",
                    JOptionPane.ERROR_MESSAGE);
        } else {
            error.printStackTrace();
            JOptionPane.showMessageDialog(parent, "B\u0142\u0105d wewn\u0119trzny : " + error,
                    "B\u0142\u0105d logowania", JOptionPane.ERROR_MESSAGE);
            if (shutdownOnError)
                System.exit(1);
        }
        showDialog();
    }
}
