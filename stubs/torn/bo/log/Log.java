/* Stand-in for torn.bo.log.Log of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.log;

import java.io.PrintStream;

/**
 * Query trace: every SQL statement the layer runs is printed when a logger is set.
 */
public class Log {
    private static PrintStream logger;

    public static void setLogger(PrintStream stream) {
        logger = stream;
    }

    public static void log(String message) {
        PrintStream out = logger;
        if (out != null)
            out.println("[bo] " + message);
    }
}
