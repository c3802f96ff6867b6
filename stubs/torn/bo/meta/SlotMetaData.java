/* Stand-in for torn.bo.meta.SlotMetaData of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.meta;

import torn.bo.types.SQLTypeHandler;

/**
 * Description of one slot. FIELD: column and type handler. REFERENCE: foreign key column and
 * target container. LOB: column and binary flag. COLLECTION: target container and either the
 * target's reference slot pointing back (one-to-many), or a join table with the column holding
 * this side's key and the column holding the target's key (many-to-many).
 */
public class SlotMetaData {
    private final String id;
    private final SlotType type;
    private final String columnName;
    private final SQLTypeHandler typeHandler;
    private final boolean binary;
    private final Object targetId;
    private final String inverseSlotId;
    private final String joinTable;
    private final String joinColumn;
    private final String joinTargetColumn;

    private SlotMetaData(String id, SlotType type, String columnName, SQLTypeHandler typeHandler, boolean binary,
            Object targetId, String inverseSlotId, String joinTable, String joinColumn, String joinTargetColumn) {
        this.id = id;
        this.type = type;
        this.columnName = columnName;
        this.typeHandler = typeHandler;
        this.binary = binary;
        this.targetId = targetId;
        this.inverseSlotId = inverseSlotId;
        this.joinTable = joinTable;
        this.joinColumn = joinColumn;
        this.joinTargetColumn = joinTargetColumn;
    }

    public static SlotMetaData field(String id, String column, SQLTypeHandler handler) {
        return new SlotMetaData(id, SlotType.FIELD, column, handler, false, null, null, null, null, null);
    }

    public static SlotMetaData reference(String id, String column, Object targetId) {
        return new SlotMetaData(id, SlotType.REFERENCE, column, null, false, targetId, null, null, null, null);
    }

    public static SlotMetaData lob(String id, String column, boolean binary) {
        return new SlotMetaData(id, SlotType.LOB, column, null, binary, null, null, null, null, null);
    }

    public static SlotMetaData collection(String id, Object targetId, String inverseSlotId) {
        return new SlotMetaData(id, SlotType.COLLECTION, null, null, false, targetId, inverseSlotId, null, null, null);
    }

    public static SlotMetaData joinCollection(String id, Object targetId, String joinTable, String joinColumn, String joinTargetColumn) {
        return new SlotMetaData(id, SlotType.COLLECTION, null, null, false, targetId, null, joinTable, joinColumn, joinTargetColumn);
    }

    public Object getId() {
        return id;
    }

    public SlotType getType() {
        return type;
    }

    public boolean isReadOnly() {
        return false;
    }

    public String getColumnName() {
        return columnName;
    }

    public SQLTypeHandler getTypeHandler() {
        return typeHandler;
    }

    public boolean isBinary() {
        return binary;
    }

    public Object getTargetId() {
        return targetId;
    }

    public String getInverseSlotId() {
        return inverseSlotId;
    }

    public String getJoinTable() {
        return joinTable;
    }

    public String getJoinColumn() {
        return joinColumn;
    }

    public String getJoinTargetColumn() {
        return joinTargetColumn;
    }
}
