/* Stand-in for the PL/SQL package TOOLS of the Oracle server (the search in the objects' code), as
   an H2 function of the database stand-in, declared by install when the driver stand-in connects.
   H2 has no OUT parameters: the OUT value is the function's result. */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Tools {
    static void install(Connection connection) throws SQLException {
        try (Statement s = connection.createStatement()) {
            s.execute("CREATE SCHEMA IF NOT EXISTS TOOLS");
            s.execute("CREATE ALIAS IF NOT EXISTS TOOLS.SEARCHOBJECTCLOB FOR '" + Tools.class.getName() + ".searchObjectCLOB'");
        }
    }

    /** The keys of the p_objects rows whose code (tag) contains text, separated by '|'; null if none. */
    public static String searchObjectCLOB(Connection connection, String text) throws SQLException {
        StringBuilder keys = new StringBuilder();
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT id, tag FROM p_objects ORDER BY id")) {
            while (rs.next()) {
                String tag = rs.getString(2);
                if (tag != null && text != null && tag.contains(text))
                    keys.append(keys.length() == 0 ? "" : "|").append(rs.getLong(1));
            }
        }
        return keys.length() == 0 ? null : keys.toString();
    }
}
