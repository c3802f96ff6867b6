/* Stand-in for torn.bo.meta.EntityMetaData of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.meta;

import java.util.ArrayList;

import torn.bo.types.SQLTypeHandler;

/**
 * Description of an entity container: its id (the container key), its table, the key column and
 * key type, and its slots in order. The key is not a slot.
 */
public class EntityMetaData {
    private final Object id;
    private final String tableName;
    private final String keyColumn;
    private final SQLTypeHandler keyHandler;
    private final ArrayList slots = new ArrayList();

    public EntityMetaData(Object id, String tableName, String keyColumn, SQLTypeHandler keyHandler) {
        this.id = id;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        this.keyHandler = keyHandler;
    }

    public void addSlot(SlotMetaData slot) {
        if (getSlotIndex(slot.getId()) != -1)
            throw new IllegalArgumentException("Duplicate slot " + slot.getId() + " in " + id);
        slots.add(slot);
    }

    public Object getId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    public SQLTypeHandler getKeySQLTypeHandler() {
        return keyHandler;
    }

    public int getSlotCount() {
        return slots.size();
    }

    public Object getSlotId(int index) {
        return getSlotMetaData(index).getId();
    }

    public SlotMetaData getSlotMetaData(int index) {
        return (SlotMetaData)slots.get(index);
    }

    public SlotType getSlotType(int index) {
        return getSlotMetaData(index).getType();
    }

    /** The index of the slot with the given id, or -1. */
    public int getSlotIndex(Object slotId) {
        for (int i = 0; i < slots.size(); i++)
            if (getSlotMetaData(i).getId().equals(slotId))
                return i;
        return -1;
    }
}
