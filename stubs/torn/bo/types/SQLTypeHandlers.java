/* Stand-in for torn.bo.types.SQLTypeHandlers of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The standard type handlers. Booleans are stored as NUMBER(1) 0/1, dates as DATE/TIMESTAMP and
 * handed out as java.util.Date.
 */
public class SQLTypeHandlers {
    public static final SQLTypeHandler stringHandler = new SQLTypeHandler(String.class) {
        public Object get(ResultSet rs, int column) throws SQLException {
            return rs.getString(column);
        }
        public void set(PreparedStatement ps, int index, Object value) throws SQLException {
            if (value == null)
                ps.setNull(index, Types.VARCHAR);
            else
                ps.setString(index, value.toString());
        }
        public Object convert(Object value) {
            return value == null ? null : value.toString();
        }
        public String format(Object value) {
            return value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'";
        }
    };

    public static final SQLTypeHandler integerHandler = new SQLTypeHandler(Integer.class) {
        public Object get(ResultSet rs, int column) throws SQLException {
            int v = rs.getInt(column);
            return rs.wasNull() ? null : Integer.valueOf(v);
        }
        public void set(PreparedStatement ps, int index, Object value) throws SQLException {
            if (value == null)
                ps.setNull(index, Types.NUMERIC);
            else
                ps.setInt(index, ((Number)convert(value)).intValue());
        }
        public Object convert(Object value) {
            if (value instanceof Number && !(value instanceof Integer))
                return Integer.valueOf(((Number)value).intValue());
            if (value instanceof String)
                return Integer.valueOf(((String)value).trim());
            return value;
        }
    };

    public static final SQLTypeHandler longHandler = new SQLTypeHandler(Long.class) {
        public Object get(ResultSet rs, int column) throws SQLException {
            long v = rs.getLong(column);
            return rs.wasNull() ? null : Long.valueOf(v);
        }
        public void set(PreparedStatement ps, int index, Object value) throws SQLException {
            if (value == null)
                ps.setNull(index, Types.NUMERIC);
            else
                ps.setLong(index, ((Number)convert(value)).longValue());
        }
        public Object convert(Object value) {
            if (value instanceof Number && !(value instanceof Long))
                return Long.valueOf(((Number)value).longValue());
            if (value instanceof String)
                return Long.valueOf(((String)value).trim());
            return value;
        }
    };

    public static final SQLTypeHandler booleanHandler = new SQLTypeHandler(Boolean.class) {
        public Object get(ResultSet rs, int column) throws SQLException {
            int v = rs.getInt(column);
            return rs.wasNull() ? null : Boolean.valueOf(v != 0);
        }
        public void set(PreparedStatement ps, int index, Object value) throws SQLException {
            if (value == null)
                ps.setNull(index, Types.NUMERIC);
            else
                ps.setInt(index, ((Boolean)value).booleanValue() ? 1 : 0);
        }
        public String format(Object value) {
            return value == null ? "NULL" : ((Boolean)value).booleanValue() ? "1" : "0";
        }
    };

    public static final SQLTypeHandler dateHandler = new SQLTypeHandler(Date.class) {
        public Object get(ResultSet rs, int column) throws SQLException {
            Timestamp t = rs.getTimestamp(column);
            return t == null ? null : new Date(t.getTime());
        }
        public void set(PreparedStatement ps, int index, Object value) throws SQLException {
            if (value == null)
                ps.setNull(index, Types.TIMESTAMP);
            else
                ps.setTimestamp(index, new Timestamp(((Date)value).getTime()));
        }
        public String format(Object value) {
            return value == null ? "NULL"
                : "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)value) + "'";
        }
    };
}
