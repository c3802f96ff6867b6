/* Stand-in for torn.bo.SQLProcessingAbortedException of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.bo;

import java.sql.SQLException;

/**
 * Thrown when the user aborts a running query (the wait dialog's abort button).
 */
public class SQLProcessingAbortedException extends SQLException {
    public SQLProcessingAbortedException() {
        super("SQL processing aborted");
    }
}
