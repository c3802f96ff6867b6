/*
 * Shuts the database down under a live session and checks the error message window. It then checks
 * the list of communication errors that the message opens and the explanation reached by clicking
 * an entry. Finally it reopens the same list from the application menu.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torn.gui.HyperlinkTextArea;

/** A failed statement is listed among the communication errors and explained on a click. */
class ErrorWindowsTest {
    /**
     * Texts of all text areas under the window, in depth-first component order, read on the event
     * thread.
     */
    static List<String> texts(Window window) throws Exception {
        return onEdt(() -> all(window).stream().filter(c -> c instanceof JTextArea).map(c -> ((JTextArea) c).getText()).toList());
    }

    @Test
    void aFailedStatementShowsInTheErrorsWithItsExplanation() throws Exception {
        useNewDatabaseFolder("jpalio");
        startMainWindow("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:REPO(Repo)");
        chooseConnection("Repo");
        waitFor(() -> context("Repo"));
        sql("REPO", PASSWORD, "SHUTDOWN");
        readAnew();

        Window message = window("Błąd");
        assertTrue(labels(message).startsWith("Nastąpił błąd komunikacji z bazą danych.\n"), labels(message));
        // The error list opens together with the message. It is closed first, so the message's
        // button is shown to reopen it.
        Window errors = window("Błędy komunikacji z bazą danych");
        press(errors, "Zamknij");
        waitFor(() -> !errors.isShowing());
        press(message, "Zobacz błędy");
        waitFor(errors::isShowing);
        assertEquals(List.of("Brak połączenia zbazą danych"), texts(errors));

        HyperlinkTextArea link = onEdt(() -> (HyperlinkTextArea) all(errors).stream().filter(c -> c instanceof HyperlinkTextArea).findFirst().get());
        // Posted later because the click opens a modal window that would block invokeAndWait. The
        // event is one click at (1, 1) with no modifiers.
        SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        Window explain = window("Objaśnienie błędu");
        List<String> fields = texts(explain);
        // The fields read as the error code, the database's own message, then the code and the
        // listed description again.
        assertEquals("90121", fields.get(0));
        assertTrue(fields.get(1).startsWith("Database is already closed"), fields.get(1));
        assertEquals(List.of("90121", "Brak połączenia zbazą danych"), fields.subList(2, 4));
        // The spaces are part of the button text, and button() matches the text exactly.
        press(explain, "  OK  ");
        waitFor(() -> !explain.isShowing());

        press(errors, "Zamknij");
        waitFor(() -> !errors.isShowing());
        click(appMenuItem("Aplikacja", "Pokaż błędy komunikacji"));
        waitFor(errors::isShowing);
        assertEquals(List.of("Brak połączenia zbazą danych"), texts(errors));
    }
}
