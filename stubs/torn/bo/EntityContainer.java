/* Stand-in for torn.bo.EntityContainer of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotMetaData;
import torn.bo.meta.SlotType;
import torn.bo.types.LobHandler;
import torn.bo.types.SQLTypeHandler;

/**
 * The entities of one table. The whole table (without its LOBs) is read on first need and kept
 * until the module's cache is flushed; a key not in the cache is looked up with a single-row
 * query. Created, changed and deleted entities, and LOB writes, are kept apart until the module
 * commits or rolls back.
 *
 * Keys of create(): for Integer and Long keys, one more than the largest key, the largest being
 * SELECT MAX(key) of the table at the first create() and then remembered in memory; a key in use
 * in the cache (also one given to create(key)) is skipped.
 */
public class EntityContainer {
    final DefaultDatabaseModule module;
    private final EntityMetaData meta;
    /** Cached entities by key, deleted ones excepted. */
    private LinkedHashMap entities = new LinkedHashMap();
    private boolean loaded;
    private final LinkedHashSet created = new LinkedHashSet();
    private final LinkedHashSet modified = new LinkedHashSet();
    private final LinkedHashMap deleted = new LinkedHashMap();
    /** LOB values written to stored entities and not committed yet: entity -> (slot index -> value). */
    private final LinkedHashMap lobWrites = new LinkedHashMap();
    private long nextKey;
    private boolean nextKeyKnown;
    /** Per reference slot index: referenced key -> entities referring to it. */
    private HashMap referrers;
    private final ArrayList listeners = new ArrayList();

    EntityContainer(DefaultDatabaseModule module, EntityMetaData meta) {
        this.module = module;
        this.meta = meta;
    }

    public Object getId() {
        return meta.getId();
    }

    public EntityMetaData getMetaData() {
        return meta;
    }

    public DatabaseModule getModule() {
        return module;
    }

    Object normalizeKey(Object key) {
        if (key instanceof Entity)
            key = ((Entity)key).getKey();
        return meta.getKeySQLTypeHandler().convert(key);
    }

    EntityContainer targetOf(int slotIndex) {
        return module.getContainer(meta.getSlotMetaData(slotIndex).getTargetId());
    }

    /** The handler reading and writing the column of a FIELD or REFERENCE slot. */
    SQLTypeHandler handlerOf(int slotIndex) {
        SlotMetaData slot = meta.getSlotMetaData(slotIndex);
        return slot.getType() == SlotType.REFERENCE ? targetOf(slotIndex).getMetaData().getKeySQLTypeHandler() : slot.getTypeHandler();
    }

    /** Slots stored in plain columns of the table (FIELD and REFERENCE), the key column excepted. */
    private int[] columnSlots() {
        int[] rv = new int[meta.getSlotCount()];
        int n = 0;
        for (int i = 0; i < meta.getSlotCount(); i++) {
            SlotMetaData slot = meta.getSlotMetaData(i);
            if ((slot.getType() == SlotType.FIELD || slot.getType() == SlotType.REFERENCE)
                    && !slot.getColumnName().equalsIgnoreCase(meta.getKeyColumn()))
                rv[n++] = i;
        }
        int[] trimmed = new int[n];
        System.arraycopy(rv, 0, trimmed, 0, n);
        return trimmed;
    }

    private int[] lobSlots() {
        int n = 0;
        for (int i = 0; i < meta.getSlotCount(); i++)
            if (meta.getSlotType(i) == SlotType.LOB)
                n++;
        int[] rv = new int[n];
        n = 0;
        for (int i = 0; i < meta.getSlotCount(); i++)
            if (meta.getSlotType(i) == SlotType.LOB)
                rv[n++] = i;
        return rv;
    }

    /** Reads rows (all, or the one with the given key) as {key, values by slot index}. */
    private List readRows(final Object key) throws DBException {
        final int[] slots = columnSlots();
        final SQLTypeHandler[] handlers = new SQLTypeHandler[slots.length];
        StringBuffer sql = new StringBuffer("SELECT ").append(meta.getKeyColumn());
        for (int i = 0; i < slots.length; i++) {
            handlers[i] = handlerOf(slots[i]);
            sql.append(", ").append(meta.getSlotMetaData(slots[i]).getColumnName());
        }
        sql.append(" FROM ").append(meta.getTableName());
        if (key != null)
            sql.append(" WHERE ").append(meta.getKeyColumn()).append(" = ?");
        else
            sql.append(" ORDER BY ").append(meta.getKeyColumn());
        final String query = sql.toString();
        final SQLTypeHandler keyHandler = meta.getKeySQLTypeHandler();
        // The slots whose column is the key column get the key itself.
        final ArrayList keySlots = new ArrayList();
        for (int i = 0; i < meta.getSlotCount(); i++) {
            SlotMetaData slot = meta.getSlotMetaData(i);
            if (slot.getType() == SlotType.FIELD && slot.getColumnName().equalsIgnoreCase(meta.getKeyColumn()))
                keySlots.add(Integer.valueOf(i));
        }
        return (List)module.execute(new DatabaseOperation() {
            public Object run(ConnectionContext cc) throws SQLException {
                List rv = new ArrayList();
                PreparedStatement ps = cc.prepareStatement(query);
                try {
                    if (key != null)
                        keyHandler.set(ps, 1, key);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        Object[] row = new Object[meta.getSlotCount() + 1];
                        row[0] = keyHandler.get(rs, 1);
                        for (int i = 0; i < slots.length; i++)
                            row[slots[i] + 1] = handlers[i].get(rs, i + 2);
                        for (Iterator it = keySlots.iterator(); it.hasNext();)
                            row[((Integer)it.next()).intValue() + 1] = row[0];
                        rv.add(row);
                    }
                } finally {
                    ps.close();
                }
                return rv;
            }
        });
    }

    private Entity entityFor(Object[] row) {
        Object[] values = new Object[meta.getSlotCount()];
        System.arraycopy(row, 1, values, 0, values.length);
        return new Entity(this, row[0], values, Entity.CLEAN);
    }

    private void ensureLoaded() throws DBException {
        if (loaded)
            return;
        List rows = readRows(null);
        LinkedHashMap fresh = new LinkedHashMap();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            Object[] row = (Object[])it.next();
            if (deleted.containsKey(row[0]))
                continue;
            Entity e = (Entity)entities.get(row[0]);
            if (e == null)
                e = entityFor(row);
            else if (e.state == Entity.CLEAN)
                System.arraycopy(row, 1, e.values, 0, e.values.length);
            fresh.put(e.key, e);
        }
        for (Iterator it = entities.values().iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (!fresh.containsKey(e.key)) {
                if (e.state == Entity.CLEAN)
                    e.state = Entity.DISCARDED;
                else
                    fresh.put(e.key, e);
            }
        }
        entities = fresh;
        loaded = true;
        referrers = null;
    }

    public Entity[] getAll() throws DBException {
        ensureLoaded();
        return (Entity[])entities.values().toArray(new Entity[entities.size()]);
    }

    public Entity[] getAll(Condition condition) throws DBException {
        ensureLoaded();
        List rv = new ArrayList();
        for (Iterator it = new ArrayList(entities.values()).iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (condition == null || condition.accepts(e))
                rv.add(e);
        }
        return (Entity[])rv.toArray(new Entity[rv.size()]);
    }

    /** The entities of the keys that exist, in the order of the keys. */
    public Entity[] getAll(Collection keys) throws DBException {
        List rv = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Entity e = getByKey(it.next(), false);
            if (e != null)
                rv.add(e);
        }
        return (Entity[])rv.toArray(new Entity[rv.size()]);
    }

    /** The entity with the given key, or null when there is none. */
    public Entity getByKey(Object key) throws DBException {
        return getByKey(key, false);
    }

    /**
     * The entity with the given key, or null when there is none (a DBException instead when
     * mustExist is true).
     */
    public Entity getByKey(Object key, boolean mustExist) throws DBException {
        key = normalizeKey(key);
        Entity e = key == null ? null : (Entity)entities.get(key);
        if (e == null && key != null && !deleted.containsKey(key)) {
            List rows = readRows(key);
            if (!rows.isEmpty()) {
                e = entityFor((Object[])rows.get(0));
                entities.put(key, e);
                referrers = null;
                if (loaded)
                    fire(0, Collections.singletonList(e));
            }
        }
        if (e == null && mustExist)
            throw new DBException("Brak obiektu " + key + " w " + getId());
        return e;
    }

    public Entity create() throws DBException {
        Class keyClass = meta.getKeySQLTypeHandler().getJavaClass();
        if (keyClass != Integer.class && keyClass != Long.class)
            throw new DBException("Klucz w " + getId() + " musi być podany");
        if (!nextKeyKnown) {
            final String sql = "SELECT MAX(" + meta.getKeyColumn() + ") FROM " + meta.getTableName();
            Long max = (Long)module.execute(new DatabaseOperation() {
                public Object run(ConnectionContext cc) throws SQLException {
                    PreparedStatement ps = cc.prepareStatement(sql);
                    try {
                        ResultSet rs = ps.executeQuery();
                        rs.next();
                        return Long.valueOf(rs.getLong(1));
                    } finally {
                        ps.close();
                    }
                }
            });
            nextKey = Math.max(nextKey, max.longValue() + 1);
            nextKeyKnown = true;
        }
        Object key;
        do
            key = meta.getKeySQLTypeHandler().convert(Long.valueOf(nextKey++));
        while (entities.containsKey(key) || deleted.containsKey(key));
        return create(key);
    }

    public Entity create(Object key) throws DBException {
        key = normalizeKey(key);
        if (key == null || entities.containsKey(key))
            throw new DBException("Klucz " + key + " już istnieje w " + getId());
        if (key instanceof Number)
            nextKey = Math.max(nextKey, ((Number)key).longValue() + 1);
        Entity e = new Entity(this, key, new Object[meta.getSlotCount()], Entity.NEW);
        entities.put(key, e);
        created.add(e);
        referrers = null;
        fire(0, Collections.singletonList(e));
        return e;
    }

    public void deleteAll(Collection list) throws DBException {
        delete(list);
    }

    public void deleteAll(Collection list, DeletionMode mode) throws DBException {
        delete(list);
    }

    void delete(Collection list) {
        List removed = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (e.container != this)
                throw new IllegalArgumentException(e + " is not in " + getId());
            if (e.state == Entity.DELETED || e.state == Entity.DISCARDED)
                continue;
            entities.remove(e.key);
            lobWrites.remove(e);
            if (e.state == Entity.NEW) {
                created.remove(e);
                e.state = Entity.DISCARDED;
            } else {
                modified.remove(e);
                deleted.put(e.key, e);
                e.state = Entity.DELETED;
            }
            removed.add(e);
        }
        referrers = null;
        if (!removed.isEmpty())
            fire(2, removed);
    }

    void setValue(Entity e, int slotIndex, Object value) {
        if (e.state == Entity.DELETED || e.state == Entity.DISCARDED)
            throw new IllegalStateException("Entity " + e.key + " of " + getId() + " is no longer valid");
        if (value != null)
            value = handlerOf(slotIndex).convert(value);
        Object old = e.values[slotIndex];
        if (old == null ? value == null : old.equals(value))
            return;
        if (e.state == Entity.CLEAN) {
            e.original = (Object[])e.values.clone();
            e.state = Entity.MODIFIED;
            modified.add(e);
        }
        e.values[slotIndex] = value;
        if (meta.getSlotType(slotIndex) == SlotType.REFERENCE)
            referrers = null;
        fireChanged(e);
    }

    /** The entities whose reference slot holds the given key, in cache order. */
    List getReferrers(int slotIndex, Object key) throws DBException {
        ensureLoaded();
        if (referrers == null)
            referrers = new HashMap();
        Integer slot = Integer.valueOf(slotIndex);
        HashMap index = (HashMap)referrers.get(slot);
        if (index == null) {
            index = new HashMap();
            for (Iterator it = entities.values().iterator(); it.hasNext();) {
                Entity e = (Entity)it.next();
                Object ref = e.values[slotIndex];
                if (ref != null) {
                    List list = (List)index.get(ref);
                    if (list == null)
                        index.put(ref, list = new ArrayList());
                    list.add(e);
                }
            }
            referrers.put(slot, index);
        }
        key = targetOf(slotIndex).normalizeKey(key);
        List list = (List)index.get(key);
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    private String lobColumn(int slotIndex) {
        return meta.getSlotMetaData(slotIndex).getColumnName();
    }

    Object readLob(Entity e, int slotIndex) throws DBException {
        if (e.state == Entity.NEW)
            return e.values[slotIndex];
        HashMap written = (HashMap)lobWrites.get(e);
        if (written != null && written.containsKey(Integer.valueOf(slotIndex)))
            return written.get(Integer.valueOf(slotIndex));
        Object value = LobHandler.getCached(meta.getTableName(), lobColumn(slotIndex), e.key);
        if (value != null)
            return value;
        final String sql = "SELECT " + lobColumn(slotIndex) + " FROM " + meta.getTableName() + " WHERE " + meta.getKeyColumn() + " = ?";
        final Object key = e.key;
        final boolean binary = meta.getSlotMetaData(slotIndex).isBinary();
        value = module.execute(new DatabaseOperation() {
            public Object run(ConnectionContext cc) throws SQLException {
                PreparedStatement ps = cc.prepareStatement(sql);
                try {
                    meta.getKeySQLTypeHandler().set(ps, 1, key);
                    ResultSet rs = ps.executeQuery();
                    return rs.next() ? LobHandler.read(rs, 1, binary) : null;
                } finally {
                    ps.close();
                }
            }
        });
        LobHandler.putCached(meta.getTableName(), lobColumn(slotIndex), e.key, value);
        return value;
    }

    void writeLob(Entity e, int slotIndex, Object value) throws DBException {
        if (e.state == Entity.DELETED || e.state == Entity.DISCARDED)
            throw new IllegalStateException("Entity " + e.key + " of " + getId() + " is no longer valid");
        if (e.state == Entity.NEW) {
            e.values[slotIndex] = value;
            return;
        }
        HashMap written = (HashMap)lobWrites.get(e);
        if (written == null)
            lobWrites.put(e, written = new HashMap());
        written.put(Integer.valueOf(slotIndex), value);
    }

    public boolean isDirty() {
        return !created.isEmpty() || !modified.isEmpty() || !deleted.isEmpty() || !lobWrites.isEmpty();
    }

    void planInserts(List steps) {
        if (created.isEmpty())
            return;
        int[] slots = columnSlots();
        int[] lobs = lobSlots();
        Object[] types = new Object[1 + slots.length + lobs.length];
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(meta.getTableName()).append(" (").append(meta.getKeyColumn());
        types[0] = meta.getKeySQLTypeHandler();
        for (int i = 0; i < slots.length; i++) {
            sql.append(", ").append(meta.getSlotMetaData(slots[i]).getColumnName());
            types[1 + i] = handlerOf(slots[i]);
        }
        for (int i = 0; i < lobs.length; i++) {
            sql.append(", ").append(lobColumn(lobs[i]));
            types[1 + slots.length + i] = Boolean.valueOf(meta.getSlotMetaData(lobs[i]).isBinary());
        }
        sql.append(") VALUES (?");
        for (int i = 1; i < types.length; i++)
            sql.append(", ?");
        SQLBatch insert = new SQLBatch(sql.append(')').toString(), false, types);
        for (Iterator it = created.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            Object[] row = new Object[types.length];
            row[0] = e.key;
            for (int i = 0; i < slots.length; i++)
                row[1 + i] = e.values[slots[i]];
            for (int i = 0; i < lobs.length; i++)
                row[1 + slots.length + i] = e.values[lobs[i]];
            insert.add(row);
        }
        steps.add(insert);
    }

    void planUpdates(List steps) {
        int[] slots = columnSlots();
        if (modified.isEmpty() || slots.length == 0)
            return;
        Object[] types = new Object[slots.length + 1];
        StringBuffer sql = new StringBuffer("UPDATE ").append(meta.getTableName()).append(" SET ");
        for (int i = 0; i < slots.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(meta.getSlotMetaData(slots[i]).getColumnName()).append(" = ?");
            types[i] = handlerOf(slots[i]);
        }
        sql.append(" WHERE ").append(meta.getKeyColumn()).append(" = ?");
        types[slots.length] = meta.getKeySQLTypeHandler();
        SQLBatch update = new SQLBatch(sql.toString(), true, types);
        for (Iterator it = modified.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            Object[] row = new Object[types.length];
            for (int i = 0; i < slots.length; i++)
                row[i] = e.values[slots[i]];
            row[slots.length] = e.key;
            update.add(row);
        }
        steps.add(update);
    }

    void planLobUpdates(List steps) {
        int[] lobs = lobSlots();
        for (int i = 0; i < lobs.length; i++) {
            SQLBatch update = new SQLBatch("UPDATE " + meta.getTableName() + " SET " + lobColumn(lobs[i]) + " = ? WHERE " + meta.getKeyColumn() + " = ?",
                    true, new Object[] {Boolean.valueOf(meta.getSlotMetaData(lobs[i]).isBinary()), meta.getKeySQLTypeHandler()});
            for (Iterator it = lobWrites.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                HashMap written = (HashMap)entry.getValue();
                if (written.containsKey(Integer.valueOf(lobs[i])))
                    update.add(new Object[] {written.get(Integer.valueOf(lobs[i])), ((Entity)entry.getKey()).key});
            }
            if (!update.rows.isEmpty())
                steps.add(update);
        }
    }

    void planDeletes(List steps) {
        if (deleted.isEmpty())
            return;
        SQLBatch delete = new SQLBatch("DELETE FROM " + meta.getTableName() + " WHERE " + meta.getKeyColumn() + " = ?",
                false, new Object[] {meta.getKeySQLTypeHandler()});
        for (Iterator it = deleted.keySet().iterator(); it.hasNext();)
            delete.add(new Object[] {it.next()});
        steps.add(delete);
    }

    /** After a successful commit: everything stored is CLEAN, deleted entities are DISCARDED. */
    void committed() {
        int[] lobs = lobSlots();
        for (Iterator it = created.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            for (int i = 0; i < lobs.length; i++) {
                LobHandler.putCached(meta.getTableName(), lobColumn(lobs[i]), e.key, e.values[lobs[i]]);
                e.values[lobs[i]] = null;
            }
            e.state = Entity.CLEAN;
        }
        for (Iterator it = modified.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            e.original = null;
            e.state = Entity.CLEAN;
        }
        for (Iterator it = deleted.values().iterator(); it.hasNext();)
            ((Entity)it.next()).state = Entity.DISCARDED;
        for (Iterator it = lobWrites.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            for (Iterator slots = ((HashMap)entry.getValue()).entrySet().iterator(); slots.hasNext();) {
                Map.Entry slot = (Map.Entry)slots.next();
                LobHandler.putCached(meta.getTableName(), lobColumn(((Integer)slot.getKey()).intValue()), ((Entity)entry.getKey()).key, slot.getValue());
            }
        }
        created.clear();
        modified.clear();
        deleted.clear();
        lobWrites.clear();
    }

    /** Drops uncommitted changes; returns true if there were any. */
    boolean rollback() {
        if (!isDirty())
            return false;
        for (Iterator it = created.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            entities.remove(e.key);
            e.state = Entity.DISCARDED;
        }
        for (Iterator it = modified.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            e.values = e.original;
            e.original = null;
            e.state = Entity.CLEAN;
        }
        for (Iterator it = deleted.values().iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (e.original != null)
                e.values = e.original;
            e.original = null;
            e.state = Entity.CLEAN;
            entities.put(e.key, e);
        }
        created.clear();
        modified.clear();
        deleted.clear();
        lobWrites.clear();
        referrers = null;
        return true;
    }

    /** Forgets everything cached, changes included; the entities become DISCARDED. */
    void flush() {
        for (Iterator it = entities.values().iterator(); it.hasNext();)
            ((Entity)it.next()).state = Entity.DISCARDED;
        for (Iterator it = deleted.values().iterator(); it.hasNext();)
            ((Entity)it.next()).state = Entity.DISCARDED;
        entities = new LinkedHashMap();
        created.clear();
        modified.clear();
        deleted.clear();
        lobWrites.clear();
        loaded = false;
        nextKeyKnown = false;
        nextKey = 0;
        referrers = null;
    }

    public void addEntityContainerListener(EntityContainerListener listener) {
        listeners.add(listener);
    }

    public void removeEntityContainerListener(EntityContainerListener listener) {
        listeners.remove(listener);
    }

    void fireChanged(Entity e) {
        fire(1, Collections.singletonList(e));
    }

    void fireContentsChanged() {
        fire(3, null);
    }

    /** 0 added, 1 changed, 2 removed, 3 contents changed. */
    private void fire(int kind, List entities) {
        EntityContainerEvent event = new EntityContainerEvent(this, entities);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            EntityContainerListener l = (EntityContainerListener)ls[i];
            switch (kind) {
                case 0: l.entitiesAdded(event); break;
                case 1: l.entitiesChanged(event); break;
                case 2: l.entitiesRemoved(event); break;
                default: l.contentsChanged(event); break;
            }
        }
    }

    /** A perspective of the entities given to it (property Perspective.CONTENT), at first none. */
    public Perspective createCollectionPerspective() {
        Perspective perspective = new Perspective(this, null, true);
        perspective.content = new ArrayList();
        return perspective;
    }

    public Perspective createFilteredPerspective(Condition condition, boolean sensitive) {
        return new Perspective(this, condition, sensitive);
    }
}
