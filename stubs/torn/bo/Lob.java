/* Stand-in for the LOB slot accessor of torn.bo (Entity.getLob) of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.bo;

/**
 * A LOB slot of one entity, read on demand (through the LOB cache). A write is one of the module's
 * pending changes: it reads back at once, is stored by commitChanges (with a new entity's row, or
 * as an UPDATE of a stored one) and dropped by rollbackChanges. A null CLOB reads as "" and a
 * null BLOB as an empty array.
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
