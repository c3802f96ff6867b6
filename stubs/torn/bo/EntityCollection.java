/* Stand-in for torn.bo.EntityCollection of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torn.bo.meta.SlotMetaData;

/**
 * A collection slot of one entity, computed from the cache on every call: either the entities of
 * the target container whose reference slot points at the owner, or the entities linked to the
 * owner through a join table. Changes go through the references or the join table and are
 * stored on commit.
 */
public class EntityCollection {
    private final Entity owner;
    private final SlotMetaData slot;
    private final EntityContainer target;

    EntityCollection(Entity owner, int slotIndex) {
        this.owner = owner;
        this.slot = owner.getMetaData().getSlotMetaData(slotIndex);
        this.target = owner.container.module.getContainer(slot.getTargetId());
    }

    private int inverseSlot() {
        return target.getMetaData().getSlotIndex(slot.getInverseSlotId());
    }

    private JoinTable joinTable() {
        return owner.container.module.joinTable(slot.getJoinTable(), slot.getJoinColumn(), owner.container, slot.getJoinTargetColumn(), target);
    }

    private List entities() throws DBException {
        if (slot.getJoinTable() == null)
            return target.getReferrers(inverseSlot(), owner.key);
        List rv = new ArrayList();
        for (Iterator it = joinTable().linked(slot.getJoinColumn(), owner.key).iterator(); it.hasNext();) {
            Entity e = target.getByKey(it.next(), false);
            if (e != null)
                rv.add(e);
        }
        return rv;
    }

    public int size() throws DBException {
        return entities().size();
    }

    public Entity get(int index) throws DBException {
        return (Entity)entities().get(index);
    }

    public Object getKey(int index) throws DBException {
        return get(index).getKey();
    }

    public Entity[] getAll() throws DBException {
        List list = entities();
        return (Entity[])list.toArray(new Entity[list.size()]);
    }

    public void add(Entity entity) throws DBException {
        if (slot.getJoinTable() == null)
            entity.getRef(inverseSlot()).set(owner);
        else if (joinTable().link(slot.getJoinColumn(), owner.key, entity.getKey(), true))
            linksChanged(entity);
    }

    public void remove(Entity entity) throws DBException {
        if (slot.getJoinTable() == null)
            entity.getRef(inverseSlot()).set(null);
        else if (joinTable().link(slot.getJoinColumn(), owner.key, entity.getKey(), false))
            linksChanged(entity);
    }

    /** Makes the collection hold exactly the given entities. */
    public void setAll(Collection entities) throws DBException {
        List current = entities();
        for (Iterator it = current.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (!entities.contains(e))
                remove(e);
        }
        for (Iterator it = entities.iterator(); it.hasNext();) {
            Entity e = (Entity)it.next();
            if (!current.contains(e))
                add(e);
        }
    }

    private void linksChanged(Entity other) {
        owner.container.fireChanged(owner);
        target.fireChanged(other);
    }
}
