/* Part of the stand-in for torn.bo of the torn library (the maker's own, served nowhere):
   one statement of a commit, run for many rows. */
package torn.bo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import torn.bo.log.Log;
import torn.bo.types.LobHandler;
import torn.bo.types.SQLTypeHandler;
import torn.bo.util.BOUtils;

/**
 * A parameterised statement with its parameter rows. Each parameter is bound by its
 * SQLTypeHandler, or, where the type is a Boolean, as a LOB (TRUE = binary). When the count is
 * checked, a statement that touches no row means the cache no longer matches the database.
 */
class SQLBatch {
    final String sql;
    final boolean checkCount;
    final Object[] types;
    final ArrayList rows = new ArrayList();

    SQLBatch(String sql, boolean checkCount, Object[] types) {
        this.sql = sql;
        this.checkCount = checkCount;
        this.types = types;
    }

    void add(Object[] row) {
        rows.add(row);
    }

    void run(ConnectionContext cc, boolean useBatchUpdate) throws SQLException {
        PreparedStatement ps = cc.prepareStatement(sql);
        try {
            for (Iterator it = rows.iterator(); it.hasNext();) {
                Object[] row = (Object[])it.next();
                Log.log("  " + Arrays.asList(row));
                for (int i = 0; i < row.length; i++) {
                    if (types[i] instanceof Boolean)
                        LobHandler.write(ps, i + 1, row[i], ((Boolean)types[i]).booleanValue());
                    else
                        ((SQLTypeHandler)types[i]).set(ps, i + 1, row[i]);
                }
                if (useBatchUpdate)
                    ps.addBatch();
                else
                    check(ps.executeUpdate());
            }
            if (useBatchUpdate) {
                int[] counts = ps.executeBatch();
                for (int i = 0; i < counts.length; i++)
                    check(counts[i]);
            }
        } finally {
            ps.close();
        }
    }

    private void check(int count) throws SQLException {
        if (checkCount && count == 0)
            throw new SQLException("Wiersz został zmieniony lub usunięty przez innego użytkownika", BOUtils.CACHE_CONSISTENCY_STATE);
    }
}
