/* Part of the stand-in for torn.bo.monitor of the torn library (the maker's own, served nowhere):
   the hook a database module runs its operations through. */
package torn.bo.monitor;

import java.sql.SQLException;

import torn.bo.ConnectionContext;
import torn.bo.DatabaseOperation;

public interface QueryMonitor {
    Object execute(ConnectionContext context, DatabaseOperation operation) throws SQLException;
}
