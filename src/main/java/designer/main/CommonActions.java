/*
 * Supplies the shared Swing actions and menus: the Application menu with preferences, error and
 * connection-state views, refresh and exit, and the Help menu with on-line help, what's new and
 * About. Most fixed actions are static GenericActions that call a public static method named by
 * class and method string. Context-bound actions (load and save profile, refresh) are built fresh
 * for each DBContext passed in. The static handlers export or import global preferences through a
 * file dialog, open help pages in the applet context or a browser, and show one lazily created
 * About box.
 */
package designer.main;

import designer.Globals;
import designer.Main;
import designer.Version;
import designer.about.AboutBox;
import designer.db.DBContext;
import designer.db.profile.ProfileManager;
import designer.util.FileOperation;
import designer.util.Messages;
import designer.util.Utils;

import java.applet.Applet;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import lombok.SneakyThrows;
import torn.bo.DBException;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.input.InputElement;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.CollectionUtils;
import torn.util.FileFormatException;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Klasa dostarcza ogólnych akcji i menu GUI.
 */
public class CommonActions {
    /**
     * Each StaticInvocation names its target by class and method string, so renaming about,
     * onLineHelp, whatsNew, importProfile or exportProfile must be mirrored in these fields.
     */
    private static Action action_about = new GenericAction("&O programie",
            new Property("MenuItemIcon",
                    ResourceManager.getIcon("small/inform.gif")),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/inform.gif")),
            new StaticInvocation("designer.main.CommonActions", "about"));

    private static Action action_onLineHelp =
            new GenericAction("&Pomoc on-line",
                    new Property("MenuItemIcon", ResourceManager.getIcon("small/help.gif")),
                    new StaticInvocation("designer.main.CommonActions", "onLineHelp"));

    private static Action action_whatsNew =
            new GenericAction("Co nowego ?",
                    new Property("MenuItemIcon", ResourceManager.getIcon("small/help.gif")),
                    new StaticInvocation("designer.main.CommonActions", "whatsNew"));

    private static Action action_importProfile = new GenericAction("&Importuj",
            new StaticInvocation("designer.main.CommonActions", "importProfile"));

    private static Action action_exportProfile = new GenericAction("&Eksportuj",
            new StaticInvocation("designer.main.CommonActions", "exportProfile"));

    private static Action action_exit = new GenericAction("&Zako\u0144cz",
            new Property("MenuItemIcon", ResourceManager.getIcon("small/thumb-down.gif")),
            new StaticInvocation("designer.Application", "maybeExit"));

        private static Action action_showErrors = new GenericAction("Poka\u017c &b\u0142\u0119dy komunikacji",
            new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
                new StaticInvocation("designer.error.ErrorFrame", "showErrorFrame"));

        private static Action action_showConnectionState = new GenericAction("Poka\u017c &stan po\u0142\u0105czenia",
                new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
                new StaticInvocation("designer.db.ConnectionStateMonitor", "showMonitorFrame"));

    /**
     * Specjalny rodzaj ComboBox-a implementujący <code>InputElement</code>.
     */
    final static class ComboInput extends JComboBox implements InputElement {
        /**
         * Wraps a combo box so it can serve as an InputElement; editable sets whether the user may
         * type a value outside the model.
         */
        ComboInput(ComboBoxModel model, boolean editable) {
            super(model);
            setEditable(editable);
        }

        public Component getComponent() {
            return this;
        }

        public Object getValue() {
            // An editable box reports the editor's current text, which may not yet be the
            // selection; a non-editable one reports the selected model item as is.
            Object value = isEditable() ? getEditor().getItem() : getSelectedItem();
            if (value == null) return null;
            // Editable values are converted to String; with nothing entered or selected the method
            // returns null.
            if (isEditable()) value = value.toString();
            return value;
        }

        public void setValue(Object value) {
            setSelectedItem(value);
        }

        public void focus() {
            requestFocus();
        }
    }

    /**
     * Tworzy standardowe menu.
     */
    public static JMenuBar createMenuBar(DBContext context) {
        // Builds a new application menu and help menu on every call, so each frame gets its own
        // items.
        return GUIUtils.createMenuBar(new Object[]{
                createAppMenu(context), "-", createHelpMenu()});
    }

    /**
     * Tworzy standardowe menu. Bez komend preferencji
     */
    public static JMenuBar createMenuBar() {
        // Uses the context-free application menu, which lacks load and save profile and refresh
        // because those need a DBContext.
        return GUIUtils.createMenuBar(new Object[]{
                createAppMenu(), "-", createHelpMenu()});
    }

    /**
     * Tworzy standardowe menu, 'specValues' umożliwia dodanie swoich elementów
     * do menu.
     */
    public static JMenuBar createMenuBar(DBContext context, Object[] specValues) {
        // specValues go between the application menu and the "-" entry before Help; for specValues
        // X, Y the bar elements are App, X, Y, "-", Help.
        return GUIUtils.createMenuBar(CollectionUtils.join(
                new Object[]{createAppMenu(context)},
                specValues,
                new Object[]{"-", createHelpMenu()}));
    }

    /**
     * Tworzy menu aplikacji.
     */
    public static JMenu createAppMenu() {
        // Only file export and import of preferences are offered here; the per-user profile
        // actions need a context.
        JMenuItem profileItem = GUIUtils.createMenu("&Preferencje",
                new Object[]{
                        action_exportProfile,
                        action_importProfile
                });

        profileItem.setIcon(ResourceManager.getIcon("small/blank.gif"));

            return GUIUtils.createMenu("&Aplikacja",
                    new Object[]{profileItem,
                            action_showErrors, action_showConnectionState,
                            "-",
                            action_exit});
    }

    /**
     * Tworzy menu aplikacji.
     */
    public static JMenu createAppMenu(DBContext context) {
        // Load and save actions are built per call and bound to the given context, ahead of the
        // shared export and import actions.
        JMenuItem profileItem = GUIUtils.createMenu("&Preferencje",
                new Object[]{
                        action_loadPreferences(context),
                        action_savePreferences(context),
                        action_exportProfile,
                        action_importProfile
                });

        profileItem.setIcon(ResourceManager.getIcon("small/blank.gif"));

        return GUIUtils.createMenu("&Aplikacja",
                new Object[]{profileItem,
                        action_showErrors, action_showConnectionState,
                        action_refresh(context),
                        "-",
                        action_exit});
    }

    private static Action action_loadPreferences(final DBContext context) {
        return new AbstractAction("W&czytaj profil u\u017cytkownika") {
            public void actionPerformed(ActionEvent e) {
                // The profile manager is looked up at click time, not when the menu is built.
                ProfileManager.getProfileManager(context).loadProfile();
            }
        };
    }

    private static Action action_savePreferences(final DBContext context) {
        return new AbstractAction("&Zapisz profil u\u017cytkownika") {
            public void actionPerformed(ActionEvent e) {
                ProfileManager.getProfileManager(context).saveProfile();
            }
        };
    }

    /**
     * Tworzy menu pomocy.
     */
    public static JMenu createHelpMenu() {
        // When no on-line help address is configured only About is offered, so whatsNew and
        // onLineHelp are not reachable from this menu with a null address.
        if (Globals.getStringParameter("help.online_help_url") == null)
            return GUIUtils.createMenu("&Pomoc",
                    new Object[]{action_about});
        else
            return GUIUtils.createMenu("&Pomoc",
                    new Object[]{action_onLineHelp, action_whatsNew, "-", action_about});
    }

    private static Action action_refresh(DBContext context) {
        // Each call makes a new action that calls refreshData on this particular context instance.
        return new GenericAction("&Od\u015bwie\u017c dane",
                new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
                new MethodInvocation(context, "refreshData"));
    }

    // ------------------------------------------------------

    /**
     * Akcja reprezentująca informacje o aplikacji (okno O programie).
     */
    public static Action getAboutAction() {
        // Returns the one shared static action, so every holder sees the same enabled state and
        // properties.
        return action_about;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from performFileOperation propagate without a
     * throws clause.
     */
    @SneakyThrows
    public static void exportProfile() {
        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(), new FileOperation.SaveFileOperation() {
            public Object perform(OutputStream stream, String title) throws java.io.IOException {
                // Writes the whole global preferences set to the stream of the chosen file; there
                // is no result, hence null.
                PreferencesExchanger.getGlobalInstance().storePreferences(Preferences.getGlobalInstance(), stream);
                return null;
            }
        });
    }

    @SneakyThrows
    public static void importProfile() {
        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(), new FileOperation.LoadFileOperation() {
            public Object perform(InputStream stream, String title) throws java.io.IOException {
                try {
                    PreferencesExchanger.getGlobalInstance().loadPreferences(Preferences.getGlobalInstance(), stream);
                } catch (FileFormatException e) {
                    // Format errors are rethrown as IOException carrying the nested exception's
                    // message.
                    throw new IOException("B\u0142\u0119dny format pliku : " + e.getNestedException().getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Set once the profiles table is known to exist, so later calls skip the CREATE statement for
     * the rest of the run.
     */
    private static boolean tableCreated = false;

    /**
     * Any SQL error code other than 955 is wrapped in a DBException with the code in its message
     * and leaves the flag false, so the next call tries again.
     */
    private static void createProfilesTable(Connection connection) throws DBException {
        // The statement is closed in finally even when creation fails; the flag is set only after
        // the update succeeds.
        if (!tableCreated) try {
            Statement statement = connection.createStatement();
            try {
                statement.executeUpdate("CREATE TABLE p_profiles ( name VARCHAR2(100) NOT NULL PRIMARY KEY, last_modified DATE, content BLOB )");
            } finally {
                statement.close();
            }
            tableCreated = true;
        } catch (SQLException e) {
            // 955: tabela już istnieje
            if (e.getErrorCode() == 955) tableCreated = true;
            else throw new DBException(new SQLException("Nie mo\u017cna utworzy\u0107 tabeli na dane profili,\nkod b\u0142\u0119du : " + e.getErrorCode()));
        }
    }

    private static AboutBox aboutBox = null;

    /**
     * Metoda pokazująca okno O programie.
     */
    public static void about() {
        // The About box is created on first use, and the same instance is shown on later calls.
        if (aboutBox == null) aboutBox = new AboutBox();
        aboutBox.show();
    }

    public static void whatsNew() {
        String address = Globals.getStringParameter("help.online_help_url");
        // Strips a trailing page name or appends a slash so the address ends in a directory:
        // docs/help/index.html becomes docs/help/, and docs/help becomes docs/help/.
        int lastSlash;
        if ((address.endsWith("html") || address.endsWith("htm"))
                && (lastSlash = address.lastIndexOf('/')) != -1)
            address = address.substring(0, lastSlash + 1);
        else if (!address.endsWith("/")) address += '/';
        try {
            String version = Version.getAppVersion();
            int pos;
            // Keeps only the version text before the first space, so a version "3.2 beta" yields
            // the anchor #3.2.
            if ((pos = version.indexOf(' ')) != -1) version = version.substring(0, pos);
            URL url = new URL(address + "whats-new.html#" + version);
            // Inside an applet the page opens through the applet context in a new window;
            // otherwise Main.openURL handles it.
            Applet applet = Main.getApplet();
            if (applet != null)
                applet.getAppletContext().showDocument(url, "_blank");
            else
                designer.Main.openURL(url.toString());
        }
        catch (MalformedURLException e) {
            // Both failures are reported in an error dialog with the base address rather than
            // propagated.
            Messages.showErrorMessage(null, "Niepoprawny adres sieciowy " + address);
        }
        catch (IOException e) {
            Messages.showErrorMessage(null, "Nie mog\u0142em otworzy\u0107 strony " + address + " : " + e.getMessage());
        }
    }

    public static void onLineHelp() {
        String address = Globals.getStringParameter("help.online_help_url");
        try {
            // The configured address is used as is, without the directory handling that whatsNew
            // applies.
            URL url = new URL(address);
            Applet applet = Main.getApplet();
            if (applet != null)
                applet.getAppletContext().showDocument(url, "_blank");
            else
                designer.Main.openURL(url.toString());
        }
        catch (MalformedURLException e) {
            Messages.showErrorMessage(null, "Niepoprawny adres sieciowy " + address);
        }
        catch (IOException e) {
            Messages.showErrorMessage(null, "Nie mog\u0142em otworzy\u0107 strony " + address + " : " + e.getMessage());
        }
    }
}
