/* Stand-in for torn.bo.DefaultDatabaseModule of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import torn.bo.event.ConnectionStateEvent;
import torn.bo.event.ConnectionStateListener;
import torn.bo.log.Log;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotMetaData;
import torn.bo.meta.SlotType;
import torn.bo.monitor.QueryMonitor;
import torn.bo.types.LobHandler;
import torn.bo.util.BOUtils;

/**
 * The database module: containers are added from their metadata, then a connection is set.
 * Operations run through the query monitor when one is set. A lost connection is reported to
 * the connection state listeners and, with a regenerator, replaced by a new one.
 */
public class DefaultDatabaseModule extends DatabaseModule {
    private final LinkedHashMap containers = new LinkedHashMap();
    private final HashMap joinTables = new HashMap();
    private final ConnectionContext connectionContext = new ConnectionContext();
    private QueryMonitor monitor;
    private ExceptionHandler exceptionHandler;
    private boolean useBatchUpdate;
    private ConnectionRegenerator connectionRegenerator;
    private boolean reconnectUsingSeparateThread;
    private volatile boolean reconnecting;
    private final ArrayList connectionStateListeners = new ArrayList();

    public EntityContainer addContainer(EntityMetaData meta) {
        if (containers.containsKey(meta.getId()))
            throw new IllegalArgumentException("Duplicate container " + meta.getId());
        EntityContainer container = new EntityContainer(this, meta);
        containers.put(meta.getId(), container);
        return container;
    }

    public EntityContainer getContainer(Object id) {
        EntityContainer container = (EntityContainer)containers.get(id);
        if (container == null)
            throw new IllegalArgumentException("Unknown container " + id);
        return container;
    }

    public Collection getContainers() {
        return Collections.unmodifiableCollection(containers.values());
    }

    /**
     * Checks the metadata: references and collections name defined containers, and a collection's
     * inverse slot is a reference back to the owner's container. The database is not touched.
     */
    public void checkConsistency() {
        for (Iterator it = containers.values().iterator(); it.hasNext();) {
            EntityMetaData meta = ((EntityContainer)it.next()).getMetaData();
            for (int i = 0; i < meta.getSlotCount(); i++) {
                SlotMetaData slot = meta.getSlotMetaData(i);
                String where = meta.getId() + "." + slot.getId();
                if (slot.getType() != SlotType.REFERENCE && slot.getType() != SlotType.COLLECTION)
                    continue;
                if (!containers.containsKey(slot.getTargetId()))
                    throw new IllegalStateException(where + ": no container " + slot.getTargetId());
                if (slot.getType() == SlotType.COLLECTION && slot.getJoinTable() == null) {
                    EntityMetaData target = getContainer(slot.getTargetId()).getMetaData();
                    int inverse = target.getSlotIndex(slot.getInverseSlotId());
                    if (inverse == -1 || target.getSlotType(inverse) != SlotType.REFERENCE
                            || !meta.getId().equals(target.getSlotMetaData(inverse).getTargetId()))
                        throw new IllegalStateException(where + ": " + slot.getTargetId() + "." + slot.getInverseSlotId() + " is not a reference to " + meta.getId());
                }
            }
        }
    }

    JoinTable joinTable(String table, String column, EntityContainer owner, String targetColumn, EntityContainer target) {
        JoinTable joinTable = (JoinTable)joinTables.get(table);
        if (joinTable == null) {
            joinTable = new JoinTable(this, table, column, owner.getMetaData().getKeySQLTypeHandler(), targetColumn, target.getMetaData().getKeySQLTypeHandler());
            joinTables.put(table, joinTable);
        }
        return joinTable;
    }

    public void setConnection(Connection connection) {
        connectionContext.setConnection(connection);
        if (connection != null)
            fireConnectionState(0);
    }

    public ConnectionContext getConnectionContext() {
        return connectionContext;
    }

    public void setMonitor(QueryMonitor monitor) {
        this.monitor = monitor;
    }

    public void setExceptionHandler(ExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    /** Reports an error that cannot be thrown to the caller. */
    public void handleError(DBException e) {
        if (exceptionHandler != null && e.getNestedException() instanceof SQLException)
            exceptionHandler.handleError((SQLException)e.getNestedException());
        else if (exceptionHandler != null)
            exceptionHandler.handleError(new SQLException(e.getMessage()));
        else
            e.printStackTrace();
    }

    public void setUseBatchUpdate(boolean useBatchUpdate) {
        this.useBatchUpdate = useBatchUpdate;
    }

    public void setConnectionRegenerator(ConnectionRegenerator regenerator) {
        this.connectionRegenerator = regenerator;
    }

    public void setReconnectUsingSeparateThread(boolean separateThread) {
        this.reconnectUsingSeparateThread = separateThread;
    }

    public Object execute(DatabaseOperation operation) throws DBException {
        try {
            return monitor != null ? monitor.execute(connectionContext, operation) : operation.run(connectionContext);
        } catch (SQLException e) {
            Log.log("error " + e.getErrorCode() + ": " + e.getMessage());
            if (BOUtils.isConnectionLost(e))
                connectionLost();
            if ("23503".equals(e.getSQLState()) || e.getErrorCode() == 2291 || e.getErrorCode() == 2292)
                throw new ReferentialIntegrityException(e);
            throw new DBException(e);
        }
    }

    /** Runs the statements as one transaction (committed, or rolled back on failure). */
    void runInTransaction(final List steps) throws DBException {
        execute(new DatabaseOperation() {
            public Object run(ConnectionContext cc) throws SQLException {
                Connection connection = cc.getConnection();
                boolean autoCommit = connection.getAutoCommit();
                if (autoCommit)
                    connection.setAutoCommit(false);
                try {
                    for (Iterator it = steps.iterator(); it.hasNext();)
                        ((SQLBatch)it.next()).run(cc, useBatchUpdate);
                    connection.commit();
                } catch (SQLException e) {
                    connection.rollback();
                    throw e;
                } catch (RuntimeException e) {
                    connection.rollback();
                    throw e;
                } finally {
                    if (autoCommit)
                        connection.setAutoCommit(true);
                }
                return null;
            }
        });
    }

    /** Containers ordered so that referenced containers come before those referring to them. */
    private List insertionOrder() {
        List order = new ArrayList();
        HashSet visited = new HashSet();
        for (Iterator it = containers.values().iterator(); it.hasNext();)
            visit((EntityContainer)it.next(), order, visited);
        return order;
    }

    private void visit(EntityContainer container, List order, HashSet visited) {
        if (!visited.add(container))
            return;
        EntityMetaData meta = container.getMetaData();
        for (int i = 0; i < meta.getSlotCount(); i++)
            if (meta.getSlotType(i) == SlotType.REFERENCE)
                visit(getContainer(meta.getSlotMetaData(i).getTargetId()), order, visited);
        order.add(container);
    }

    /**
     * Stores all changes in one transaction: inserts (referenced tables first), updates, LOB
     * writes, join table links, deletes (referring tables first). On failure nothing is stored and
     * the changes stay pending.
     */
    public void commitChanges() throws DBException {
        List order = insertionOrder();
        List steps = new ArrayList();
        for (Iterator it = order.iterator(); it.hasNext();)
            ((EntityContainer)it.next()).planInserts(steps);
        for (Iterator it = order.iterator(); it.hasNext();)
            ((EntityContainer)it.next()).planUpdates(steps);
        for (Iterator it = order.iterator(); it.hasNext();)
            ((EntityContainer)it.next()).planLobUpdates(steps);
        for (Iterator it = joinTables.values().iterator(); it.hasNext();)
            ((JoinTable)it.next()).planChanges(steps);
        for (int i = order.size() - 1; i >= 0; i--)
            ((EntityContainer)order.get(i)).planDeletes(steps);
        if (steps.isEmpty())
            return;
        runInTransaction(steps);
        for (Iterator it = order.iterator(); it.hasNext();)
            ((EntityContainer)it.next()).committed();
        for (Iterator it = joinTables.values().iterator(); it.hasNext();)
            ((JoinTable)it.next()).committed();
    }

    public void rollbackChanges() {
        for (Iterator it = joinTables.values().iterator(); it.hasNext();)
            ((JoinTable)it.next()).rollback();
        List changed = new ArrayList();
        for (Iterator it = containers.values().iterator(); it.hasNext();) {
            EntityContainer container = (EntityContainer)it.next();
            if (container.rollback())
                changed.add(container);
        }
        for (Iterator it = changed.iterator(); it.hasNext();)
            ((EntityContainer)it.next()).fireContentsChanged();
    }

    public void flushCachedData() {
        for (Iterator it = joinTables.values().iterator(); it.hasNext();)
            ((JoinTable)it.next()).flush();
        for (Iterator it = containers.values().iterator(); it.hasNext();)
            ((EntityContainer)it.next()).flush();
        if (LobHandler.getLobCache() != null)
            LobHandler.getLobCache().clear();
        for (Iterator it = containers.values().iterator(); it.hasNext();)
            ((EntityContainer)it.next()).fireContentsChanged();
    }

    public void addConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListeners.add(listener);
    }

    public void removeConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListeners.remove(listener);
    }

    /** 0 activated, 1 lost, 2 reconnecting started, 3 reconnecting failed. */
    private void fireConnectionState(int kind) {
        ConnectionStateEvent event = new ConnectionStateEvent(this);
        Object[] ls = connectionStateListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ConnectionStateListener l = (ConnectionStateListener)ls[i];
            switch (kind) {
                case 0: l.connectionActivated(event); break;
                case 1: l.connectionLost(event); break;
                case 2: l.reconnectingStarted(event); break;
                default: l.reconnectingFailed(event); break;
            }
        }
    }

    private void connectionLost() {
        fireConnectionState(1);
        if (connectionRegenerator == null || reconnecting)
            return;
        reconnecting = true;
        Runnable reconnect = new Runnable() {
            public void run() {
                try {
                    fireConnectionState(2);
                    Connection old = connectionContext.hasConnection() ? connectionContext.getConnection() : null;
                    Connection fresh = connectionRegenerator.regenerateConnection(old);
                    if (fresh != null)
                        setConnection(fresh);
                    else
                        fireConnectionState(3);
                } catch (Exception e) {
                    Log.log("reconnecting failed: " + e);
                    fireConnectionState(3);
                } finally {
                    reconnecting = false;
                }
            }
        };
        if (reconnectUsingSeparateThread)
            new Thread(reconnect, "reconnect").start();
        else
            reconnect.run();
    }
}
