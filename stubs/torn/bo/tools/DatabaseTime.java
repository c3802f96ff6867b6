/* Stand-in for torn.bo.tools.DatabaseTime of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import torn.bo.ConnectionContext;
import torn.bo.DBException;
import torn.bo.DatabaseModule;
import torn.bo.DatabaseOperation;

/**
 * The time of the database server, without asking it every time: the difference between the
 * server's clock and the local one is read once per module (the global one) and added to the
 * local time.
 */
public class DatabaseTime {
    private static final Map offsets = new WeakHashMap();

    public static synchronized Date getApproxDatabaseTime() throws DBException {
        DatabaseModule module = DatabaseModule.getGlobalInstance();
        if (module == null)
            return new Date();
        Long offset = (Long) offsets.get(module);
        if (offset == null) {
            Date serverTime = (Date) module.execute(new DatabaseOperation() {
                public Object run(ConnectionContext cc) throws SQLException {
                    try (ResultSet rs = cc.executeQuery("SELECT SYSDATE FROM DUAL")) {
                        rs.next();
                        return rs.getTimestamp(1);
                    }
                }
            });
            offset = Long.valueOf(serverTime.getTime() - System.currentTimeMillis());
            offsets.put(module, offset);
        }
        return new Date(System.currentTimeMillis() + offset.longValue());
    }
}
