/* Stand-in for torn.bo.types.LobHandler of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import torn.cache.LimitedVolumeCache;

/**
 * Reads and writes CLOB (String) and BLOB (byte[]) values, and holds the process-wide cache of
 * LOB contents, keyed by table, column and row key.
 */
public class LobHandler {
    private static LimitedVolumeCache lobCache;

    public static void setLobCache(LimitedVolumeCache cache) {
        lobCache = cache;
    }

    public static LimitedVolumeCache getLobCache() {
        return lobCache;
    }

    public static Object read(ResultSet rs, int column, boolean binary) throws SQLException {
        return binary ? (Object)rs.getBytes(column) : rs.getString(column);
    }

    public static void write(PreparedStatement ps, int index, Object value, boolean binary) throws SQLException {
        if (value == null)
            ps.setNull(index, binary ? Types.BLOB : Types.CLOB);
        else if (binary)
            ps.setBytes(index, (byte[])value);
        else
            ps.setString(index, (String)value);
    }

    static Object cacheKey(String table, String column, Object key) {
        return table + "." + column + "#" + key;
    }

    public static Object getCached(String table, String column, Object key) {
        return lobCache == null ? null : lobCache.get(cacheKey(table, column, key));
    }

    public static void putCached(String table, String column, Object key, Object value) {
        if (lobCache == null)
            return;
        if (value == null)
            lobCache.remove(cacheKey(table, column, key));
        else
            lobCache.put(cacheKey(table, column, key), value);
    }
}
