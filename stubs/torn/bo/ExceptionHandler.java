/* Stand-in for torn.bo.ExceptionHandler of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.sql.SQLException;

/**
 * Receives database errors raised where they cannot be thrown to a caller (list and tree models).
 */
public interface ExceptionHandler {
    void handleError(SQLException e);
}
