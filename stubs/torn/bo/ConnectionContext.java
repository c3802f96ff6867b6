/* Stand-in for torn.bo.ConnectionContext of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import torn.bo.log.Log;

/**
 * The JDBC connection of a database module, as handed to database operations, with the stored
 * procedures registered on it. Statements made here get the query timeout of the system property
 * database.query_timeout (seconds) and can be cancelled from another thread.
 */
public class ConnectionContext {
    /** Parameter direction flags of registerProcedure's type codes; the low bits are java.sql.Types. */
    public static final int IN = 0x10000000;
    public static final int OUT = 0x20000000;

    private volatile Connection connection;
    private final HashMap procedures = new HashMap();
    private volatile Statement currentStatement;

    public Connection getConnection() throws SQLException {
        Connection c = connection;
        if (c == null)
            throw new SQLException("Brak połączenia z bazą danych", "08003");
        return c;
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }

    boolean hasConnection() {
        return connection != null;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        Log.log(sql);
        PreparedStatement ps = getConnection().prepareStatement(sql);
        prepared(ps);
        return ps;
    }

    /** Runs a query; the statement is closed together with the result set. */
    public ResultSet executeQuery(String sql) throws SQLException {
        Log.log(sql);
        Statement statement = getConnection().createStatement();
        prepared(statement);
        ResultSet rs = statement.executeQuery(sql);
        statement.closeOnCompletion();
        return rs;
    }

    private void prepared(Statement statement) throws SQLException {
        String timeout = System.getProperty("database.query_timeout");
        if (timeout != null)
            statement.setQueryTimeout(Integer.parseInt(timeout.trim()));
        currentStatement = statement;
    }

    /** Cancels the statement run last, if it is still running. */
    public void cancel() {
        Statement statement = currentStatement;
        if (statement != null)
            try {
                statement.cancel();
            } catch (SQLException e) {
                Log.log("cancel failed: " + e);
            }
    }

    /**
     * Registers a stored procedure under a name. Each type code is IN or OUT or-ed with a
     * java.sql.Types code, one per parameter, in the order of the SQL signature.
     */
    public void registerProcedure(String name, String sqlName, int[] types) {
        procedures.put(name, new Procedure(sqlName, types));
    }

    public Procedure getProcedure(String name) {
        Procedure p = (Procedure)procedures.get(name);
        if (p == null)
            throw new IllegalArgumentException("Unknown procedure " + name);
        return p;
    }

    /**
     * A registered stored procedure. invoke takes the IN values in order and returns the OUT
     * values in order. A procedure with exactly one OUT parameter is called as a function
     * returning it ({? = call NAME(in, ...)}); otherwise all parameters are passed in order.
     */
    public class Procedure {
        private final String sqlName;
        private final int[] types;

        Procedure(String sqlName, int[] types) {
            this.sqlName = sqlName;
            this.types = types;
        }

        public Object[] invoke(Object[] args) throws SQLException {
            int outCount = 0;
            for (int i = 0; i < types.length; i++)
                if ((types[i] & OUT) != 0)
                    outCount++;
            boolean function = outCount == 1;

            StringBuffer sql = new StringBuffer(function ? "{? = call " : "{call ").append(sqlName).append('(');
            int placeholders = function ? types.length - 1 : types.length;
            for (int i = 0; i < placeholders; i++)
                sql.append(i == 0 ? "?" : ", ?");
            sql.append(")}");

            Log.log(sql + " " + java.util.Arrays.asList(args));
            CallableStatement cs = getConnection().prepareCall(sql.toString());
            try {
                prepared(cs);
                ArrayList outIndexes = new ArrayList();
                int index = function ? 2 : 1;
                int arg = 0;
                if (function) {
                    for (int i = 0; i < types.length; i++)
                        if ((types[i] & OUT) != 0)
                            cs.registerOutParameter(1, types[i] & 0x0FFFFFFF);
                    outIndexes.add(Integer.valueOf(1));
                }
                for (int i = 0; i < types.length; i++) {
                    int sqlType = types[i] & 0x0FFFFFFF;
                    if (function && (types[i] & OUT) != 0)
                        continue;
                    if ((types[i] & IN) != 0) {
                        Object value = args[arg++];
                        if (value == null)
                            cs.setNull(index, sqlType);
                        else
                            cs.setObject(index, value, sqlType);
                    }
                    if ((types[i] & OUT) != 0) {
                        cs.registerOutParameter(index, sqlType);
                        outIndexes.add(Integer.valueOf(index));
                    }
                    index++;
                }
                cs.execute();
                Object[] result = new Object[outIndexes.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = cs.getObject(((Integer)outIndexes.get(i)).intValue());
                    if (result[i] instanceof java.sql.Timestamp)
                        result[i] = new java.util.Date(((java.sql.Timestamp)result[i]).getTime());
                }
                return result;
            } finally {
                cs.close();
            }
        }
    }
}
