/* Stand-in for the PL/SQL package REPOSITORY_PROCEDURES of the Oracle server (the repository's
   snapshots), as H2 functions of the database stand-in. install declares them when the driver
   stand-in connects. A snapshot keeps a copy of every table that p_repository_objects lists
   (object_type 'TABLE') in the tables REPOSITORY_PROCEDURES."SNAPSHOT_<key>_<TABLE>". Row triggers
   on the listed tables write the time of the last change into REPOSITORY_PROCEDURES.LAST_MODIFICATION.
   H2 has no OUT parameters: a procedure with one OUT parameter is a function returning it. */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RepositoryProcedures {
    private static final String SCHEMA = "REPOSITORY_PROCEDURES";

    /** Declares the functions, the table of the last change and the triggers that keep it. */
    static void install(Connection connection) throws SQLException {
        try (Statement s = connection.createStatement()) {
            s.execute("CREATE SCHEMA IF NOT EXISTS " + SCHEMA);
            String[][] aliases = {{"CREATE_SNAPSHOT", "createSnapshot"}, {"DELETE_SNAPSHOT", "deleteSnapshot"},
                {"RESTORE_SNAPSHOT", "restoreSnapshot"}, {"GET_LAST_MODIFICATION_DATE", "getLastModificationDate"}};
            for (String[] alias : aliases)
                s.execute("CREATE ALIAS IF NOT EXISTS " + SCHEMA + "." + alias[0] + " FOR '"
                        + RepositoryProcedures.class.getName() + "." + alias[1] + "'");
            s.execute("CREATE TABLE IF NOT EXISTS " + SCHEMA + ".LAST_MODIFICATION (modified TIMESTAMP NOT NULL)");
            try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + SCHEMA + ".LAST_MODIFICATION")) {
                rs.next();
                if (rs.getInt(1) == 0)
                    s.execute("INSERT INTO " + SCHEMA + ".LAST_MODIFICATION VALUES (LOCALTIMESTAMP)");
            }
            if (!connection.getMetaData().getTables(null, null, "P_REPOSITORY_OBJECTS", null).next())
                return;
            for (String table : repositoryTables(connection))
                s.execute("CREATE TRIGGER IF NOT EXISTS " + quote(table + "_MODIFIED")
                        + " AFTER INSERT, UPDATE, DELETE ON " + quote(table) + " FOR EACH ROW CALL '"
                        + Modified.class.getName() + "'");
        }
    }

    /** Records the time of a change of a repository table. */
    public static class Modified implements org.h2.api.Trigger {
        public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
            try (PreparedStatement ps = connection.prepareStatement("UPDATE " + SCHEMA + ".LAST_MODIFICATION SET modified = ?")) {
                ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            }
        }
    }

    /** The upper-case names of the tables a snapshot covers. */
    private static List<String> repositoryTables(Connection connection) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT object_name FROM p_repository_objects WHERE object_type = 'TABLE' ORDER BY object_name")) {
            while (rs.next())
                tables.add(rs.getString(1).toUpperCase());
        }
        return tables;
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static String copy(int key, String table) {
        return SCHEMA + "." + quote("SNAPSHOT_" + key + "_" + table);
    }

    /** Copies the repository tables and adds the p_snapshots row; returns its key (from 1). */
    public static int createSnapshot(Connection connection, String name, String description) throws SQLException {
        try (Statement s = connection.createStatement()) {
            int key;
            try (ResultSet rs = s.executeQuery("SELECT COALESCE(MAX(id), 0) + 1 FROM p_snapshots")) {
                rs.next();
                key = rs.getInt(1);
            }
            for (String table : repositoryTables(connection)) {
                s.execute("DROP TABLE IF EXISTS " + copy(key, table));
                s.execute("CREATE TABLE " + copy(key, table) + " AS SELECT * FROM " + quote(table));
            }
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO p_snapshots "
                    + "(id, name, description, creation_user, creation_date) VALUES (?, ?, ?, USER, ?)")) {
                ps.setInt(1, key);
                ps.setString(2, name);
                ps.setString(3, description);
                // a DATE keeps whole seconds; cut them off here, since the column would round up and
                // date the snapshot after changes made in the rest of that second
                ps.setTimestamp(4, new Timestamp(System.currentTimeMillis() / 1000 * 1000));
                ps.executeUpdate();
            }
            return key;
        }
    }

    /** Drops the copy of a snapshot and its p_snapshots row. */
    public static void deleteSnapshot(Connection connection, int key) throws SQLException {
        try (Statement s = connection.createStatement()) {
            for (String table : repositoryTables(connection))
                s.execute("DROP TABLE IF EXISTS " + copy(key, table));
        }
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM p_snapshots WHERE id = ?")) {
            ps.setInt(1, key);
            ps.executeUpdate();
        }
    }

    /**
     * Replaces the contents of the repository tables with the snapshot's copy. Foreign keys are
     * checked again once all tables are back. The flag (always 1 from the designer) has no effect.
     */
    public static void restoreSnapshot(Connection connection, int key, int flag) throws SQLException {
        List<String> tables = repositoryTables(connection);
        try (Statement s = connection.createStatement()) {
            for (String table : tables) // fails (942) before anything is replaced when a copy is missing
                s.executeQuery("SELECT COUNT(*) FROM " + copy(key, table)).close();
            s.execute("SET REFERENTIAL_INTEGRITY FALSE");
            try {
                for (String table : tables) {
                    s.execute("DELETE FROM " + quote(table));
                    s.execute("INSERT INTO " + quote(table) + " SELECT * FROM " + copy(key, table));
                }
            } finally {
                s.execute("SET REFERENTIAL_INTEGRITY TRUE");
            }
        }
    }

    /** When a repository table last changed. */
    public static Timestamp getLastModificationDate(Connection connection) throws SQLException {
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT MAX(modified) FROM " + SCHEMA + ".LAST_MODIFICATION")) {
            rs.next();
            return rs.getTimestamp(1);
        }
    }
}
