/* Stand-in for torn.bo.Entity of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotType;

/**
 * One row of a container's table, held in the container's cache. A container hands out a single
 * Entity per key until its cache is flushed; entities of a flushed cache are DISCARDED and must
 * be looked up again by key. Field values are Java objects of the slot's type; a reference slot
 * holds the key of the referenced entity. Changes stay in memory until the module commits them.
 */
public class Entity {
    /** Created in memory, not inserted yet. */
    public static final int NEW = 0;
    /** Same as the database as far as the cache knows. */
    public static final int CLEAN = 1;
    /** Changed in memory, not updated yet. */
    public static final int MODIFIED = 2;
    /** Deleted in memory, not deleted from the database yet. */
    public static final int DELETED = 3;
    /** No longer valid: flushed, rolled back or deleted for good. */
    public static final int DISCARDED = 4;

    final EntityContainer container;
    final Object key;
    /** Per slot: FIELD value, REFERENCE key, LOB value written before the row was inserted. */
    Object[] values;
    /** Values before the first change since the last commit, for rollback. */
    Object[] original;
    int state;

    Entity(EntityContainer container, Object key, Object[] values, int state) {
        this.container = container;
        this.key = key;
        this.values = values;
        this.state = state;
    }

    public Object getKey() {
        return key;
    }

    public EntityContainer getContainer() {
        return container;
    }

    public EntityMetaData getMetaData() {
        return container.getMetaData();
    }

    public int getState() {
        return state;
    }

    int slotIndex(Object slotId, SlotType type) {
        int index = getMetaData().getSlotIndex(slotId);
        if (index == -1)
            throw new IllegalArgumentException("No slot " + slotId + " in " + container.getId());
        checkType(index, type);
        return index;
    }

    void checkType(int index, SlotType type) {
        SlotType actual = getMetaData().getSlotType(index);
        // a reference's field value is its key
        if (actual != type && !(type == SlotType.FIELD && actual == SlotType.REFERENCE))
            throw new IllegalArgumentException("Slot " + getMetaData().getSlotId(index) + " of " + container.getId() + " is a " + actual);
    }

    /** The index of the slot with the given id, or -1. */
    public int getSlotIndex(Object slotId) {
        return getMetaData().getSlotIndex(slotId);
    }

    public Object getField(int slotIndex) {
        checkType(slotIndex, SlotType.FIELD);
        return values[slotIndex];
    }

    public Object getField(Object slotId) {
        return values[slotIndex(slotId, SlotType.FIELD)];
    }

    public void setField(int slotIndex, Object value) {
        checkType(slotIndex, SlotType.FIELD);
        container.setValue(this, slotIndex, value);
    }

    public void setField(Object slotId, Object value) {
        container.setValue(this, slotIndex(slotId, SlotType.FIELD), value);
    }

    public Reference getRef(int slotIndex) {
        checkType(slotIndex, SlotType.REFERENCE);
        return new Reference(this, slotIndex);
    }

    public Reference getRef(Object slotId) {
        return new Reference(this, slotIndex(slotId, SlotType.REFERENCE));
    }

    public EntityCollection getCollection(Object slotId) {
        return new EntityCollection(this, slotIndex(slotId, SlotType.COLLECTION));
    }

    public Lob getLob(Object slotId) {
        return new Lob(this, slotIndex(slotId, SlotType.LOB));
    }

    /** Marks the entity deleted; its row is deleted on commit. */
    public void delete(DeletionMode mode) throws DBException {
        container.delete(java.util.Collections.singletonList(this));
    }

    /** Marks the entity deleted; its row is deleted on commit. */
    public void delete() throws DBException {
        delete(DeletionMode.SHALLOW);
    }

    /** The NAME slot when the container has one, otherwise the key. */
    public String toString() {
        int index = getMetaData().getSlotIndex("NAME");
        Object name = index == -1 ? null : values[index];
        return name != null ? name.toString() : String.valueOf(key);
    }
}
