/* Stand-in for torn.bo.DBException of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.sql.SQLException;

/**
 * A failed database operation; the JDBC error, when there is one, is the nested exception.
 */
public class DBException extends Exception {
    private final Exception nested;

    public DBException(SQLException nested) {
        super(nested.getMessage(), nested);
        this.nested = nested;
    }

    public DBException(String message) {
        super(message);
        this.nested = null;
    }

    public Exception getNestedException() {
        return nested;
    }
}
