/* Stand-in for torn.bo.types.SQLTypeHandler of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Moves values of one Java class between JDBC and entities, and formats them as SQL literals.
 */
public abstract class SQLTypeHandler {
    private final Class javaClass;

    protected SQLTypeHandler(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }

    public abstract Object get(ResultSet rs, int column) throws SQLException;

    public abstract void set(PreparedStatement ps, int index, Object value) throws SQLException;

    /** Brings a value of a related class (another Number, for instance) to this handler's class. */
    public Object convert(Object value) {
        return value;
    }

    /** The value as an SQL literal. */
    public String format(Object value) {
        return value == null ? "NULL" : value.toString();
    }
}
