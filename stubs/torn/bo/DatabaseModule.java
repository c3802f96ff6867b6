/* Stand-in for torn.bo.DatabaseModule of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.util.Collection;

import torn.bo.monitor.QueryMonitor;

/**
 * A set of entity containers over one database connection. One module can be made the global
 * instance.
 */
public abstract class DatabaseModule {
    private static DatabaseModule globalInstance;

    public static DatabaseModule getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(DatabaseModule module) {
        globalInstance = module;
    }

    public abstract EntityContainer getContainer(Object id);

    public abstract Collection getContainers();

    public abstract ConnectionContext getConnectionContext();

    /** Runs the operation on the connection (through the query monitor, if one is set). */
    public abstract Object execute(DatabaseOperation operation) throws DBException;

    public abstract void setMonitor(QueryMonitor monitor);

    /** Forgets every cached entity (uncommitted changes included); they are read again when needed. */
    public abstract void flushCachedData();

    public abstract void commitChanges() throws DBException;

    public abstract void rollbackChanges();
}
