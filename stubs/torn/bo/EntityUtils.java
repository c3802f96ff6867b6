/* Stand-in for torn.bo.EntityUtils of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.util.Arrays;
import java.util.Collection;

import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotType;

/**
 * Slot contents as plain values: a field's value, the referenced entity of a reference, the
 * list of entities of a collection, the text (CLOB) or bytes (BLOB) of a LOB.
 */
public class EntityUtils {
    public static Object getSlotContents(Entity entity, Object slotId) throws DBException {
        EntityMetaData meta = entity.getMetaData();
        int index = meta.getSlotIndex(slotId);
        if (index == -1)
            throw new IllegalArgumentException("No slot " + slotId + " in " + meta.getId());
        SlotType type = meta.getSlotType(index);
        if (type == SlotType.REFERENCE)
            return entity.getRef(index).get();
        if (type == SlotType.COLLECTION)
            return Arrays.asList(entity.getCollection(slotId).getAll());
        if (type == SlotType.LOB)
            return meta.getSlotMetaData(index).isBinary() ? (Object)entity.getLob(slotId).getBytes() : entity.getLob(slotId).getString();
        return entity.getField(index);
    }

    /**
     * Sets a slot from a plain value: a reference takes an entity (or a key, or null), a
     * collection a collection of entities, a LOB a String or byte array.
     */
    public static void setSlotContents(Entity entity, int slotIndex, Object value) throws DBException {
        EntityMetaData meta = entity.getMetaData();
        SlotType type = meta.getSlotType(slotIndex);
        Object slotId = meta.getSlotId(slotIndex);
        if (type == SlotType.REFERENCE) {
            if (value == null || value instanceof Entity)
                entity.getRef(slotIndex).set((Entity)value);
            else
                entity.getRef(slotIndex).setKey(value);
        } else if (type == SlotType.COLLECTION)
            entity.getCollection(slotId).setAll(value == null ? Arrays.asList(new Object[0]) : (Collection)value);
        else if (type == SlotType.LOB) {
            if (value instanceof byte[])
                entity.getLob(slotId).putBytes((byte[])value);
            else
                entity.getLob(slotId).putString(value == null ? null : value.toString());
        } else
            entity.setField(slotIndex, value);
    }
}
