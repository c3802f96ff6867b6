/* Stand-in for torn.bo.tools.AccessorGenerator of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.tools;

import torn.bo.AbstractAccessor;
import torn.bo.Accessor;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotType;

/**
 * Makes accessors for the slots of one container: a FIELD accessor gives the value, a REFERENCE
 * accessor the referenced entity.
 */
public class AccessorGenerator {
    private final EntityContainer container;

    public AccessorGenerator(EntityContainer container) {
        this.container = container;
    }

    public Accessor createAccessor(final Object slotId) {
        EntityMetaData meta = container.getMetaData();
        int index = meta.getSlotIndex(slotId);
        if (index == -1)
            throw new IllegalArgumentException("No slot " + slotId + " in " + container.getId());
        if (meta.getSlotType(index) == SlotType.REFERENCE)
            return new AbstractAccessor(slotId, Entity.class) {
                public Object get(Entity e) throws DBException {
                    return e.getRef(slotId).get();
                }
                public Object getCached(Entity e) {
                    return null;
                }
            };
        if (meta.getSlotType(index) != SlotType.FIELD)
            throw new IllegalArgumentException("Slot " + slotId + " of " + container.getId() + " is a " + meta.getSlotType(index));
        return new AbstractAccessor(slotId, meta.getSlotMetaData(index).getTypeHandler().getJavaClass()) {
            public Object get(Entity e) {
                return e.getField(slotId);
            }
            public Object getCached(Entity e) {
                return e.getField(slotId);
            }
        };
    }
}
