package designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the designer in this (forked) JVM against a fresh folder of the database stand-in and
 * finds its windows and buttons.
 */
public class GuiTestSupport {
    public static final String LOGIN = "admin", PASSWORD = "secret";

    /** Gives the database stand-in a new folder and the schema that new databases get. */
    public static File useNewDatabaseFolder(String schema) throws Exception {
        File dir = Files.createTempDirectory("designer-db").toFile();
        System.setProperty("oracle.stand_in.dir", dir.getPath());
        System.setProperty("oracle.stand_in.schema", schema);
        return dir;
    }

    /** Creates the database SID with the test login, as a first login does. */
    public static Connection connect(String sid) throws Exception {
        Class.forName("oracle.jdbc.driver.OracleDriver");
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, LOGIN, PASSWORD);
    }

    public static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe);
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        return (T) result[0];
    }

    public static <T extends Window> T showingWindow(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
                return type.cast(w);
        return null;
    }

    public static List<String> buttonTexts(Container root) {
        List<String> texts = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing())
                texts.add(((AbstractButton) c).getText());
            if (c instanceof Container)
                texts.addAll(buttonTexts((Container) c));
        }
        return texts;
    }

    public static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Starts the designer in single-site mode logged in to a new database sid; returns the session's context. */
    public static designer.db.DBContext startLoggedIn(String sid, String... parameters) throws Exception {
        useNewDatabaseFolder("jpalio");
        connect(sid).close();
        List<String> args = new ArrayList<>(List.of("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:" + sid + "(" + sid + ")",
                "application.mode=single-site"));
        args.addAll(List.of(parameters));
        Main.main(args.toArray(new String[0]));
        return waitFor(() -> designer.main.MainFrame.getInstance().isShowing() ? Application.getActiveContext() : null);
    }
}
