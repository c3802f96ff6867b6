/* Stand-in for the reference slot accessor of torn.bo (Entity.getRef) of the torn library (the
   maker's own, served nowhere), written from the designer's calls. */
package torn.bo;

/**
 * A reference slot of one entity: the referenced entity's key, resolved in the target container.
 */
public class Reference {
    private final Entity owner;
    private final int slotIndex;

    Reference(Entity owner, int slotIndex) {
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    public Object getKey() {
        return owner.values[slotIndex];
    }

    /** The referenced entity, or null when the key is null or has no row. */
    public Entity get() throws DBException {
        Object key = getKey();
        return key == null ? null : owner.container.targetOf(slotIndex).getByKey(key, false);
    }

    public void set(Entity entity) {
        setKey(entity == null ? null : entity.getKey());
    }

    public void setKey(Object key) {
        owner.container.setValue(owner, slotIndex, key);
    }
}
