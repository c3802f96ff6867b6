/* Stand-in for the LOB slot accessor of torn.bo (Entity.getLob) of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.bo;

/**
 * A LOB slot of one entity, read on demand (through the LOB cache) and written at once: a write
 * to a row that exists is an immediate UPDATE, committed; a write to a new entity is inserted
 * with its row. A null CLOB reads as "" and a null BLOB as an empty array.
 */
public class Lob {
    private final Entity owner;
    private final int slotIndex;

    Lob(Entity owner, int slotIndex) {
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    public String getString() throws DBException {
        Object value = owner.container.readLob(owner, slotIndex);
        return value == null ? "" : (String)value;
    }

    public void putString(String value) throws DBException {
        owner.container.writeLob(owner, slotIndex, value);
    }

    public byte[] getBytes() throws DBException {
        Object value = owner.container.readLob(owner, slotIndex);
        return value == null ? new byte[0] : (byte[])value;
    }

    public void putBytes(byte[] value) throws DBException {
        owner.container.writeLob(owner, slotIndex, value);
    }
}
