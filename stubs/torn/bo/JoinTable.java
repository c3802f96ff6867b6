/* Part of the stand-in for torn.bo of the torn library (the maker's own, served nowhere):
   the cached rows of a many-to-many join table. */
package torn.bo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import torn.bo.types.SQLTypeHandler;

/**
 * A join table of two key columns, read whole on first use. Links added or removed in memory are
 * inserted or deleted on commit.
 */
class JoinTable {
    private final DefaultDatabaseModule module;
    private final String table;
    private final String[] columns;
    private final SQLTypeHandler[] handlers;
    /** Rows as two-element lists in column order. */
    private LinkedHashSet rows;
    private final LinkedHashSet added = new LinkedHashSet();
    private final LinkedHashSet removed = new LinkedHashSet();

    JoinTable(DefaultDatabaseModule module, String table, String column1, SQLTypeHandler handler1, String column2, SQLTypeHandler handler2) {
        this.module = module;
        this.table = table;
        this.columns = new String[] {column1, column2};
        this.handlers = new SQLTypeHandler[] {handler1, handler2};
    }

    private LinkedHashSet rows() throws DBException {
        if (rows == null) {
            final String sql = "SELECT " + columns[0] + ", " + columns[1] + " FROM " + table;
            List read = (List)module.execute(new DatabaseOperation() {
                public Object run(ConnectionContext cc) throws SQLException {
                    List rv = new ArrayList();
                    PreparedStatement ps = cc.prepareStatement(sql);
                    try {
                        ResultSet rs = ps.executeQuery();
                        while (rs.next())
                            rv.add(Arrays.asList(new Object[] {handlers[0].get(rs, 1), handlers[1].get(rs, 2)}));
                    } finally {
                        ps.close();
                    }
                    return rv;
                }
            });
            rows = new LinkedHashSet(read);
            rows.removeAll(removed);
            rows.addAll(added);
        }
        return rows;
    }

    private List row(String column, Object key, Object otherKey) {
        int own = column.equals(columns[0]) ? 0 : 1;
        Object[] row = new Object[2];
        row[own] = handlers[own].convert(key);
        row[1 - own] = handlers[1 - own].convert(otherKey);
        return Arrays.asList(row);
    }

    /** Keys linked to the given key of the given column. */
    List linked(String column, Object key) throws DBException {
        int own = column.equals(columns[0]) ? 0 : 1;
        key = handlers[own].convert(key);
        List rv = new ArrayList();
        for (Iterator it = rows().iterator(); it.hasNext();) {
            List row = (List)it.next();
            if (key.equals(row.get(own)))
                rv.add(row.get(1 - own));
        }
        return rv;
    }

    /** Adds or removes a link; true if that changed anything. */
    boolean link(String column, Object key, Object otherKey, boolean add) throws DBException {
        List row = row(column, key, otherKey);
        if (add ? !rows().add(row) : !rows().remove(row))
            return false;
        if (add ? !removed.remove(row) : !added.remove(row))
            (add ? added : removed).add(row);
        return true;
    }

    void planChanges(List steps) {
        if (!removed.isEmpty()) {
            SQLBatch delete = new SQLBatch("DELETE FROM " + table + " WHERE " + columns[0] + " = ? AND " + columns[1] + " = ?", false, handlers);
            for (Iterator it = removed.iterator(); it.hasNext();)
                delete.add(((List)it.next()).toArray());
            steps.add(delete);
        }
        if (!added.isEmpty()) {
            SQLBatch insert = new SQLBatch("INSERT INTO " + table + " (" + columns[0] + ", " + columns[1] + ") VALUES (?, ?)", false, handlers);
            for (Iterator it = added.iterator(); it.hasNext();)
                insert.add(((List)it.next()).toArray());
            steps.add(insert);
        }
    }

    boolean isDirty() {
        return !added.isEmpty() || !removed.isEmpty();
    }

    void committed() {
        added.clear();
        removed.clear();
    }

    void rollback() {
        if (rows != null) {
            rows.removeAll(added);
            rows.addAll(removed);
        }
        added.clear();
        removed.clear();
    }

    void flush() {
        rows = null;
        added.clear();
        removed.clear();
    }
}
