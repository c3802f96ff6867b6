/*
 * Runs GUI tests of the application menu against one session logged into a fresh jPalio
 * repository, driving the UI through the GuiTestSupport helpers. The global preference
 * /data-transfer wait-dialog-popup-delay serves as a marker value. A test sets it, saves or
 * exports it, changes it, and then waits for the load or import to bring the saved value back.
 * Menu items that open modal windows are clicked with clickLater so the test thread stays free to
 * answer them.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.profile.ProfileManager;
import torn.prefs.Preferences;

/** The jobs of the application menu (as the modules' menu bars hold it) on one logged-in session. */
class ApplicationMenuTest {
    @BeforeAll
    static void logIn() throws Exception {
        // Starts from a new database folder, then logs in through the connection named Repo and
        // waits until its context exists.
        useNewDatabaseFolder("jpalio");
        startMainWindow("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:REPO(Repo)");
        chooseConnection("Repo");
        waitFor(() -> context("Repo"));
    }

    static void setDelay(int delay) throws Exception {
        // Preferences are written on the event thread, the same thread the menu actions run on.
        onEdt(() -> { Preferences.getGlobalInstance().node("/data-transfer").put("wait-dialog-popup-delay", delay); return null; });
    }

    static int delay() {
        // Reads 0 when the preference has never been set.
        return Preferences.getGlobalInstance().node("/data-transfer").getInt("wait-dialog-popup-delay", 0);
    }

    static JComboBox combo(Window dialog) throws Exception {
        // Takes the first combo box in the window; get throws if there is none.
        return onEdt(() -> (JComboBox) all(dialog).stream().filter(c -> c instanceof JComboBox).findFirst().get());
    }

    /** Answers the file dialog the menu item opens with the file. */
    static void chooseFile(String item, File file) throws Exception {
        // The file dialog is modal, so the menu item is clicked later. The test then sets its
        // directory and file and hides it, which answers the dialog with that file.
        clickLater(appMenuItem("Aplikacja", "Preferencje", item));
        FileDialog dialog = waitFor(() -> showingWindow(FileDialog.class, d -> true));
        onEdt(() -> {
            dialog.setDirectory(file.getParent());
            dialog.setFile(file.getName());
            dialog.setVisible(false);
            return null;
        });
    }

    @Test
    void aProfileSavedUnderATypedNameLoadsBackAndAnEmptyNameIsRefused() throws Exception {
        // The profile manager of a context is created once and reused.
        assertSame(ProfileManager.getProfileManager(context("Repo")), ProfileManager.getProfileManager(context("Repo")));
        // The profile should store 1234; it is then found in the saved XML and restored after the
        // change to 999.
        setDelay(1234);
        clickLater(appMenuItem("Aplikacja", "Preferencje", "Zapisz profil użytkownika"));
        Window save = window("Zapisz profil");
        // Pressing OK with an empty name must bring up the error window, not save anything.
        press(save, "OK");
        Window refused = window("Błąd");
        assertTrue(labels(refused).contains("Wpisz wartość."));
        press(refused, "OK");
        waitFor(() -> !refused.isShowing());
        JComboBox name = combo(save);
        onEdt(() -> { ((JTextField) name.getEditor().getEditorComponent()).setText("mine"); return null; });
        press(save, "OK");
        waitFor(() -> !save.isShowing());
        // Checks that p_profiles now holds the single profile mine, with the marker value in its
        // UTF-8 content.
        try (Connection c = connect("REPO"); ResultSet rs = c.createStatement().executeQuery("SELECT name, content FROM p_profiles")) {
            assertTrue(rs.next());
            assertEquals("mine", rs.getString(1));
            assertTrue(new String(rs.getBytes(2), "UTF-8").contains("<value key=\"wait-dialog-popup-delay\" type=\"int\">1234</value>"));
        }

        setDelay(999);
        clickLater(appMenuItem("Aplikacja", "Preferencje", "Wczytaj profil użytkownika"));
        Window load = window("Wybierz profil");
        JComboBox profiles = combo(load);
        onEdt(() -> { profiles.setSelectedItem(profiles.getModel().getElementAt(0)); return null; });
        assertEquals("mine", onEdt(() -> profiles.getSelectedItem().toString()));
        press(load, "OK");
        // Waits, because the loaded value may not be applied at once.
        waitFor(() -> delay() == 1234);
    }

    @Test
    void exportedPreferencesImportBackAndAFileOfAnotherFormatIsRefused() throws Exception {
        File dir = Files.createTempDirectory("prefs").toFile();
        setDelay(4567);
        // Export writes 4567. After the change to 3000, import must restore 4567.
        chooseFile("Eksportuj", new File(dir, "prefs.xml"));
        waitFor(() -> new File(dir, "prefs.xml").length() > 0);
        setDelay(3000);
        chooseFile("Importuj", new File(dir, "prefs.xml"));
        waitFor(() -> delay() == 4567);

        File other = new File(dir, "other.xml");
        // A file whose root element is profile must be refused with the format error quoted below.
        Files.writeString(other.toPath(), "<profile/>");
        chooseFile("Importuj", other);
        Window refused = window("Błąd");
        assertTrue(labels(refused).contains("Błędny format pliku : Not a preferences file : <profile>"), labels(refused));
        press(refused, "OK");
    }

    @Test
    void refreshShowsDataAnotherSessionChanged() throws Exception {
        // The row is inserted over a separate JDBC connection. The model must not change until
        // Refresh, and afterwards it shows the new row at index 0.
        ListModel types = onEdt(() -> context("Repo").sortedListModel("MIME_TYPES"));
        int size = onEdt(types::getSize);
        try (Connection c = connect("REPO")) {
            c.createStatement().executeUpdate("INSERT INTO p_mime_types (id, name, value) VALUES (77, 'added elsewhere', 'x/y')");
        }
        assertEquals(size, onEdt(types::getSize));
        click(appMenuItem("Aplikacja", "Odśwież dane"));
        assertEquals(size + 1, onEdt(types::getSize));
        assertEquals("added elsewhere", onEdt(() -> types.getElementAt(0).toString()));
    }

    @Test
    void aboutShowsVersionDateCopyrightAndInfoText() throws Exception {
        click(appMenuItem("Pomoc", "O programie"));
        Window about = window("O programie");
        String labels = labels(about);
        assertTrue(labels.contains("PALIO Designer\nCopyright \u00a9 2026 the authors of the designer\n"), labels);
        assertTrue(labels.contains("wersja  1.0   ( 2026-12-12 )\n"), labels);
        String info = onEdt(() -> ((JTextArea) all(about).stream().filter(c -> c instanceof JTextArea).findFirst().get()).getText());
        assertTrue(info.startsWith("Designer - edytor repozytorium aplikacji WWW"), info);
        press(about, "    OK    ");
        waitFor(() -> !about.isShowing());
    }

    @Test
    void helpAndWhatsNewShowTheErrorWhenNoBrowserStarts() throws Exception {
        // Both help items try to open a browser. The test expects none to start, so each must show
        // the error window.
        for (String item : new String[] {"Pomoc on-line", "Co nowego ?"}) {
            clickLater(appMenuItem("Pomoc", item));
            Window error = window("Błąd");
            assertTrue(labels(error).startsWith("Nie można otworzyć przeglądarki : "), labels(error));
            press(error, "OK");
            waitFor(() -> !error.isShowing());
        }
    }
}
