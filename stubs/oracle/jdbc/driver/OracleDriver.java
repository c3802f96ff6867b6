/* Stand-in for Oracle's thin JDBC driver (oracle.jdbc.driver.OracleDriver) and for the Oracle server,
   which cannot run here. The work goes to H2 in Oracle mode: the SID or service name of
   jdbc:oracle:thin:@HOST:PORT:SID or jdbc:oracle:thin:@//HOST:PORT/SERVICE names an H2 file database
   in the folder given by the system property oracle.stand_in.dir (default ${user.home}/.designer-db);
   host and port are ignored. H2 checks login and password. The first login to a new database
   creates it under that login and runs the repository schema designer/db/schema-<name>.sql from the
   class path, <name> being the system property oracle.stand_in.schema (jpalio or classic, default
   jpalio). SQLExceptions carry Oracle's vendor codes where the designer tests them: 942 (table or
   view does not exist) and 955 (name already used by an existing object). The server's stored
   procedures are H2 functions (RepositoryProcedures, Tools), declared on every connect. */
package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(PREFIX.length());
        String name = rest.startsWith("//") ? rest.substring(rest.lastIndexOf('/') + 1) : rest.substring(rest.lastIndexOf(':') + 1);
        String dir = System.getProperty("oracle.stand_in.dir", System.getProperty("user.home") + File.separator + ".designer-db");
        // VALUE is an H2 keyword but a plain column name in Oracle (p_mime_types.value, p_config.value)
        String h2Url = "jdbc:h2:file:" + new File(dir, name).getAbsolutePath()
                + ";MODE=Oracle;AUTO_SERVER=TRUE;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
        Connection connection;
        try {
            connection = DriverManager.getConnection(h2Url + ";IFEXISTS=TRUE", info);
        } catch (SQLException e) {
            if (e.getErrorCode() != 90146) // DATABASE_NOT_FOUND_WITH_IF_EXISTS_1: a new database
                throw e;
            connection = DriverManager.getConnection(h2Url, info);
            String schema = System.getProperty("oracle.stand_in.schema", "jpalio");
            Statement statement = connection.createStatement();
            statement.execute("RUNSCRIPT FROM 'classpath:/designer/db/schema-" + schema + ".sql'");
            statement.close();
        }
        RepositoryProcedures.install(connection);
        Tools.install(connection);
        return (Connection)wrap(connection, Connection.class, null);
    }

    /* A proxy that translates the SQLExceptions of target; statements made by a connection are
       wrapped the same way and answer getConnection() with the connection's proxy. */
    private static Object wrap(Object target, Class type, Object connectionProxy) {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("equals") && method.getParameterCount() == 1)
                return proxy == args[0];
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw translate(e.getCause());
            }
            Class returnType = method.getReturnType();
            if (connectionProxy != null && returnType == Connection.class)
                return connectionProxy;
            if (result != null && Statement.class.isAssignableFrom(returnType))
                return wrap(result, returnType, connectionProxy != null ? connectionProxy : proxy);
            return result;
        });
    }

    private static Throwable translate(Throwable t) {
        if (!(t instanceof SQLException) || t instanceof BatchUpdateException)
            return t;
        SQLException e = (SQLException)t;
        int code = switch (e.getErrorCode()) {
            case 42102, 42103, 42104, 90037 -> 942; // table or view not found
            case 42101, 42111, 90035, 90038 -> 955; // table, index, sequence or view already exists
            default -> 0;
        };
        if (code == 0)
            return e;
        return new SQLSyntaxErrorException(String.format("ORA-%05d: %s", code, e.getMessage()), e.getSQLState(), code, e);
    }

    public boolean acceptsURL(String url) {
        // Only thin URLs are accepted here, while Oracle's driver also takes other jdbc:oracle:
        // forms such as oci.
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        // This stub gives a fixed 1 as its major version, while Oracle's driver reports its own
        // release.
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        // This stub gives false, while Oracle's driver reports itself JDBC compliant.
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
