/*
 * Starts the application and keeps track of its open database sessions. init reads the parameters,
 * checks the libraries, then loads the JDBC driver, the preferences and the GUI, and it must run
 * before start. start then either shows the main window or begins a logon. A logon ends in
 * openSession, which wraps the session in a DBContext, adds it to the shared list, makes it active
 * and tells the ContextListeners. closeSession undoes each of these steps, and exit calls it for
 * every open context before the JVM stops.
 */
package designer;

import designer.db.ContextListener;
import designer.db.DBContext;
import designer.db.profile.ProfileException;
import designer.db.profile.ProfileManager;
import designer.main.MainFrame;
import designer.util.ConnectionInfo;
import designer.util.Messages;

import java.applet.Applet;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import torn.bo.DatabaseModule;
import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.stdframe.LoginDialog;
import torn.util.FileFormatException;
import torn.util.InitializationException;
import torn.util.ListenerList;
import torn.util.ResourceManager;
import torn.util.Session;
import torn.util.TextUtils;
import torn.util.process.LoginProcess;

public class Application {
    /**
     * Maps each ConnectionInfo to its open LoginDialog, so a second logon to the same connection
     * brings back that dialog instead of making another. ConnectionLoginProcess adds the entries
     * and LoginDialogCloseListener removes them.
     */
    static HashMap existingLoginDialogs = new HashMap();

    private static DBContext activeContext = null;
    private static final ArrayList availableContexts = new ArrayList();
    private static final ListenerList listeners = new ListenerList();

    private static MainFrame mainFrame;

    /**
     * Reads the preferences definition XML from the classpath with lenient parsing and installs
     * the Preferences built from it as the global instance.
     */
    private static void initPreferences() throws InitializationException {
        try {
            URL url = Main.class.getResource("/designer/preferences-definition.xml");
            PreferencesExchanger exchanger = PreferencesExchanger.getGlobalInstance();
            exchanger.setLenient(true);
            Preferences.setGlobalInstance(exchanger.loadPreferencesMetaData(url.openStream()).createPreferences());
        } catch (FileFormatException e) {
            // Niemoze sie zdazyc, gdyby sie zdarzylo oznacza blad programu
            throw new InternalError("Loading preferences definition failed : " + e);
        } catch (IOException e) {
            // Niemoze sie zdazyc, gdyby sie zdarzylo oznacza blad programu
            throw new InternalError("Loading preferences definition failed : " + e);
        }
    }

    /**
     * Loading the driver class by name lets it register itself with DriverManager. A missing class
     * gets its own message pointing to the CLASSPATH.
     */
    private static void initDriver() throws InitializationException {
        String className = "oracle.jdbc.driver.OracleDriver";

        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new InitializationException("Error loading JDBC driver : the driver class " +
                        className + " could not be found, check your CLASSPATH");
        } catch (Exception e) {
            throw new InitializationException("Error loading JDBC driver (" + className + ") : " +
                        e.getMessage());
        }
    }

    /**
     * Splits a name of the form language[-country[-variant]] at its first two dashes. For example
     * "pl" gives Locale("pl"), "de-AT" gives language de and country AT, and "en-US-x" gives
     * language en, country US and variant x.
     */
    private static Locale getLocaleByName(String name) {
        int index1;
        if ((index1 = name.indexOf('-')) == -1)
            return new Locale(name);
        String language = name.substring(0, index1);
        int index2;
        if ((index2 = name.indexOf('-', index1 + 1)) == -1)
            return new Locale(language, name.substring(index1 + 1));
        String country = name.substring(index1 + 1, index2);
        String variant = name.substring(index2 + 1);
        return new Locale(language, country, variant);
    }

    public static void init(Applet applet) throws InitializationException {
        // The library check runs unless the system property debug.check_libraries is "no" in any
        // letter case.
        if (!"no".equalsIgnoreCase(System.getProperty("debug.check_libraries")))
            Dependencies.checkLibraries();
        // Must come before the rest of init, since every later step reads its settings through
        // Globals.
        Globals.initParameters(applet);

        if (Globals.getBooleanParameter("program.disable_security_manager"))
            System.setSecurityManager(null);

        String locale = Globals.getStringParameter("program.locale");
        if (locale != null)
            Locale.setDefault(getLocaleByName(locale));

        Application.initDriver();
        Application.initPreferences();

        DesignerUIManager.initGUI();
    }

    public static void start() {
        // Only "multiple-sites" opens the main window directly; every other mode begins with the
        // default logon.
        String applicationMode = Globals.getStringParameter("application.mode");
        if ("multiple-sites".equals(applicationMode))
            Application.openMainFrame();
        else if ("run_test".equals(applicationMode))
            Application.startDefaultLogon(true);
        else
            Application.startDefaultLogon(true);
    }

    public static void maybeExit() {
        if (Messages.confirm(null, "Na pewno zamknąć aplikację ?"))
            Application.exit();
    }

    public static void exit() {
        // Works on a copied array because closeSession removes each context from availableContexts
        // while the loop runs.
        Object[] contexts = availableContexts.toArray();
        for (int i = 0; i < contexts.length; ++i)
            Application.closeSession(((DBContext)contexts[i]).getName());
        System.exit(0);
    }

    private static void startDefaultLogon(boolean quitOnWindowClose) {
        String connectionSpec = Globals.getStringParameter("database.connection_spec");
        // Only the first '|'-separated token of the parameter is used. For example "a|b" connects
        // with "a".
        String[] tokens = TextUtils.split(connectionSpec, '|');
        startLogon(new ConnectionInfo(tokens[0]), quitOnWindowClose);
    }

    public static void startLogon(ConnectionInfo connectionInfo, boolean quitOnWindowClose) {
        try {
            // A dialog still open for this connection is shown again, and no new login process is
            // started.
            LoginDialog dialog = (LoginDialog)existingLoginDialogs.get(connectionInfo);
            if (dialog != null) {
                dialog.show();
                return;
            }

            // Builds the thin JDBC URL from the connection's descriptor and publishes it as a
            // system property for the login process to use.
            System.setProperty("database.connection_spec", "jdbc:oracle:thin:@" + connectionInfo.getDescriptor());
            Runnable onCancel = null;
            if (quitOnWindowClose)
                onCancel = Dynamic.runnable(new StaticInvocation("java.lang.System", "exit"), new Object[] {new Integer(0)});
            String explicitLogin = connectionInfo.getLogin();
            String explicitPassword = connectionInfo.getPassword();
            // Auto logon needs both an explicit login and an explicit password, and the
            // application.enable_auto_login parameter must be on.
            boolean attemptAutoLogon = explicitLogin != null && explicitPassword != null && Globals.getBooleanParameter("application.enable_auto_login");
            LoginProcess process = new ConnectionLoginProcess(true, false, true, onCancel, connectionInfo, attemptAutoLogon, explicitLogin, explicitPassword); 
            if (attemptAutoLogon)
                process.attemptAutoLogon(explicitLogin, explicitPassword);
            process.setLoginDialogIcon(ResourceManager.getIcon("icon/designer16x16.gif").getImage());
            process.setLoginDialogTitle("Zaloguj się : " + connectionInfo.getName());
            process.start();
        } catch (Throwable t) {
            // sneakyThrow rethrows the throwable unchanged, so checked exceptions from the login
            // process leave this method without being declared.
            throw sneakyThrow(t);
        }
    }
    
    public static void setActiveContext(DBContext context) {
        if (activeContext != context) {
            DBContext oldContext = activeContext;
            activeContext = context;
            // The global DatabaseModule is switched before the profile update and the listeners
            // run, so they already see the new context's module.
            DatabaseModule.setGlobalInstance(activeContext != null ? activeContext.getModule() : null);
            // A null context (the last one closed) has no profile to update.
            if (activeContext != null)
                ProfileManager.getProfileManager(activeContext).updateProfile();
            fireActiveContextChanged(oldContext, context);
        }
    }

    public static DBContext getActiveContext() {
        return activeContext;
    }

    public static DBContext[] getAvailableContexts() {
        // Returns a new array, so callers may keep it while contexts are added or removed.
        return (DBContext[])availableContexts.toArray(new DBContext[availableContexts.size()]);
    }

    /**
     * Finds the first context whose name equals the given name, or returns null if there is none.
     */
    public static DBContext getAvailableContextByName(String name) {
        int length = availableContexts.size();
        for (int i = 0; i < length; ++i) {
            DBContext context = (DBContext)availableContexts.get(i);
            if (context.getName().equals(name))
                return context;
        }
        return null;
    }

    private static void openMainFrame() {
        // The frame is fetched only once. The guard also keeps the single-site listener from being
        // added twice.
        if (mainFrame == null) {
            String applicationMode = Globals.getStringParameter("application.mode");
            mainFrame = MainFrame.getInstance();
            if ("single-site".equals(applicationMode))
                mainFrame.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        // In single-site mode, closing the main window starts a fresh default
                        // logon instead of leaving the application without a window.
                        Application.startDefaultLogon(true);
                    }
                });
        }

        mainFrame.show();
    }

    /**
     * Runs the session setup in order: the profile is loaded first, so a ProfileException leaves
     * the context out of the list. Listeners hear about the new context before it becomes active.
     * Finally either the configured test Runnable runs or the main window opens. Profile and SQL
     * errors come back as InitializationException.
     */
    static void openSession(final String name, String login, Session session) throws InitializationException {
        try {
            final DBContext context = new DBContext(name, login, session);
            // XXX Profil zaimplementować jako rozszerzenie DBContext
            ProfileManager.getProfileManager(context).initProfile();
            availableContexts.add(context);

            String applicationMode = Globals.getStringParameter("application.mode");
            fireContextAdded(context);
            setActiveContext(context);
            // run the test class or open the main window
            if ("run_test".equals(applicationMode)) {
                Runnable runnable;
                String className = Globals.getStringParameter("debug.test_base_class");
                // In run_test mode the class named by debug.test_base_class is created as a
                // Runnable and run at once.
                runnable = (Runnable)Dynamic.instantiate(className, Runnable.class);
                runnable.run();
            } else
                Application.openMainFrame();
        } catch (ProfileException e) {
            throw new InitializationException(e.getMessage());
        } catch (java.sql.SQLException e) {
            throw new InitializationException("Błąd podczas próby inicjalizacji sesji :\n" + e.getMessage());
        }
    }

    static void closeSession(final String name) {
        final DBContext context = getAvailableContextByName(name);
        // Possibly stores the user's profile, while the session still works.
        ProfileManager.getProfileManager(context).closeProfile();
        // The context leaves the list and the listeners are told before the active context is
        // cleared.
        availableContexts.remove(context);
        fireContextRemoved(context);
        if (activeContext == context)
            setActiveContext(null);
        // zakończenie sesji
        final Runnable runnable = new Runnable() {
            public void run() {
                context.destroy();
            }
        };
        // With debug.run_gc_often the session is destroyed on this thread, followed by a garbage
        // collection and finalization. Otherwise it is destroyed on a new thread, so the caller
        // does not wait for it.
        if (Globals.getBooleanParameter("debug.run_gc_often")) {
            runnable.run();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
        } else
            new Thread(runnable).start();
    }

    public static void addContextListener(ContextListener listener) {
        listeners.add(listener);
    }

    public static void removeContextListener(ContextListener listener) {
        listeners.remove(listener);
    }

    private static void fireContextAdded(DBContext context) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ContextListener listener = (ContextListener)iter.next();
            listener.contextAdded(context);
        }
    }

    private static void fireContextRemoved(DBContext context) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ContextListener listener = (ContextListener)iter.next();
            listener.contextRemoved(context);
        }
    }

    private static void fireActiveContextChanged(DBContext previous, DBContext current) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ContextListener listener = (ContextListener)iterator.next();
            listener.activeContextChanged(previous, current);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the type variable is erased, so the original throwable is thrown
        // as it is. The RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}
