/* Stand-in for torn.bo.DatabaseOperation of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.sql.SQLException;

/**
 * A unit of JDBC work run by DatabaseModule.execute (through its query monitor, if any).
 */
public interface DatabaseOperation {
    Object run(ConnectionContext context) throws SQLException;
}
