/* Stand-in for torn.bo.util.BOUtils of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.util;

import java.sql.SQLException;

/**
 * Classifies SQL errors.
 */
public class BOUtils {
    /** SQLState of the error raised when a cached row was changed or removed behind the cache. */
    public static final String CACHE_CONSISTENCY_STATE = "BOC01";

    /** Oracle (thin driver and server) and H2 vendor codes of a broken connection. */
    private static final int[] CONNECTION_LOST_CODES = {17002, 17008, 17410, 17447, 28, 1012, 1092, 3113, 3114, 3135, 90067, 90098, 90121};

    public static boolean isConnectionLost(Throwable e) {
        if (!(e instanceof SQLException))
            return false;
        SQLException sqle = (SQLException)e;
        if (sqle.getSQLState() != null && sqle.getSQLState().startsWith("08"))
            return true;
        for (int i = 0; i < CONNECTION_LOST_CODES.length; i++)
            if (sqle.getErrorCode() == CONNECTION_LOST_CODES[i])
                return true;
        return false;
    }

    public static boolean isCacheConsistencyProblem(Throwable e) {
        return e instanceof SQLException && CACHE_CONSISTENCY_STATE.equals(((SQLException)e).getSQLState());
    }

    /** The keys of the entities, in order. */
    public static java.util.Collection keysOf(java.util.Collection entities) {
        java.util.ArrayList keys = new java.util.ArrayList(entities.size());
        for (java.util.Iterator i = entities.iterator(); i.hasNext();)
            keys.add(((torn.bo.Entity) i.next()).getKey());
        return keys;
    }
}
