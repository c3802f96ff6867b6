/* Stand-in for torn.bo.meta.SlotType of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo.meta;

/**
 * Kind of an entity slot: a plain column value, a reference to another entity (a foreign key
 * column), a large object read on demand, or a collection of other entities.
 */
public enum SlotType {
    FIELD, REFERENCE, LOB, COLLECTION
}
