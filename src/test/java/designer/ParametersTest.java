/*
 * Starts the application's Main in a separate JVM on this test's class path, once per case with
 * start parameters that are invalid or incomplete, and checks the message it prints before
 * stopping.
 */
package designer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Wrong parameters stop the start with the code's messages. */
class ParametersTest {
    /**
     * stderr is merged into stdout so that either stream's message lands in the returned text; the
     * 60 second limit fails the case if the process never exits.
     */
    private static String run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "designer.Main"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void invalidModeStops() throws Exception {
        // A connection spec is given so that only the mode value is wrong.
        String out = run("database.connection_spec=localhost:1521:REPO", "application.mode=bogus");
        assertTrue(out.contains("Invalid value for parameter : application.mode"), out);
    }

    @Test
    void missingConnectionSpecStops() throws Exception {
        String out = run("application.mode=single-site");
        assertTrue(out.contains("Required parameter is missing : database.connection_spec"), out);
    }
}
