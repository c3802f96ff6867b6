/*
 * Exit ends the JVM, so the scenario runs in main inside a child JVM that the test starts and
 * reads. Main opens two sessions, prints each session removed during exit, chooses the exit item
 * and confirms. The test needs the child to end with status zero within a minute, printing the
 * prompt and then both closes in order.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import designer.db.ContextListener;
import designer.db.DBContext;

/** "Zakończ" asks, closes every session and ends the program (run in a JVM of its own). */
class ExitTest {
    public static void main(String[] args) throws Exception {
        useNewDatabaseFolder("jpalio");
        String spec = LOGIN + "/" + PASSWORD + "@localhost:1521:";
        startMainWindow("database.connection_spec=" + spec + "REPO(Repo)|" + spec + "OTHER(Other)");
        chooseConnection("Repo");
        waitFor(() -> context("Repo"));
        chooseConnection("Other");
        waitFor(() -> context("Other"));
        // Registered after both sessions are open, so only removals caused by exit are printed.
        Application.addContextListener(new ContextListener() {
            public void contextAdded(DBContext context) {
            }
            public void contextRemoved(DBContext context) {
                System.out.println("closed " + context.getName());
            }
            public void activeContextChanged(DBContext previous, DBContext current) {
            }
        });
        // Posted later, since the confirmation dialog is modal and would otherwise block here.
        clickLater(appMenuItem("Aplikacja", "Zakończ"));
        Window confirm = window("Uwaga !");
        System.out.println(labels(confirm).trim());
        press(confirm, "Tak");
        // A working exit ends the JVM during this sleep, so the marker below never prints. 20
        // seconds still fits within the parent's 60-second wait.
        Thread.sleep(20000);
        System.out.println("still running");
    }

    @Test
    void exitAsksThenClosesEverySessionAndEnds() throws Exception {
        // The child uses this JVM's java binary and class path, with stderr merged into the output
        // that is read.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "designer.ExitTest").redirectErrorStream(true).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), out);
        // Repo must be closed before Other, each on its own line, right after the prompt.
        assertTrue(out.contains("Na pewno zamknąć aplikację ?\nclosed Repo\nclosed Other\n"), out);
        assertFalse(out.contains("still running"), out);
    }
}
