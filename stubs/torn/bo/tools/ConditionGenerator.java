/* Stand-in for torn.bo.tools.ConditionGenerator of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.tools;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotType;

/**
 * Makes conditions on the slots of one container. A reference slot is compared by the key it
 * holds; an entity given as a value stands for its key.
 */
public class ConditionGenerator {
    /** No restriction. */
    public static final Condition empty = new Condition() {
        public boolean accepts(Entity entity) {
            return true;
        }
    };

    public static final Condition ALWAYS_TRUE = new Condition() {
        public boolean accepts(Entity entity) {
            return true;
        }
    };

    private final EntityContainer container;

    public ConditionGenerator(EntityContainer container) {
        this.container = container;
    }

    private int slotIndex(Object slotId) {
        EntityMetaData meta = container.getMetaData();
        int index = meta.getSlotIndex(slotId);
        if (index == -1 || (meta.getSlotType(index) != SlotType.FIELD && meta.getSlotType(index) != SlotType.REFERENCE))
            throw new IllegalArgumentException("No field or reference " + slotId + " in " + container.getId());
        return index;
    }

    /** Numbers are compared by value, whatever their class. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Entity)
            a = ((Entity)a).getKey();
        if (b instanceof Entity)
            b = ((Entity)b).getKey();
        if (a instanceof Number && b instanceof Number)
            return ((Number)a).longValue() == ((Number)b).longValue() && ((Number)a).doubleValue() == ((Number)b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }

    public Condition isNull(Object slotId) {
        final int index = slotIndex(slotId);
        return new Condition() {
            public boolean accepts(Entity entity) {
                return entity.getField(index) == null;
            }
        };
    }

    public Condition isEqual(Object slotId, final Object value) {
        final int index = slotIndex(slotId);
        return new Condition() {
            public boolean accepts(Entity entity) {
                return same(entity.getField(index), value);
            }
        };
    }

    /** The slot's value (a reference's key) is one of the values. */
    public Condition isOneOf(Object slotId, final Collection values) {
        final int index = slotIndex(slotId);
        return new Condition() {
            public boolean accepts(Entity entity) {
                Object value = entity.getField(index);
                for (Iterator it = values.iterator(); it.hasNext();)
                    if (same(value, it.next()))
                        return true;
                return false;
            }
        };
    }

    /** The collection slot holds an entity with the key. */
    public Condition containsKey(final Object collectionSlotId, final Object key) {
        int index = container.getMetaData().getSlotIndex(collectionSlotId);
        if (index == -1 || container.getMetaData().getSlotType(index) != SlotType.COLLECTION)
            throw new IllegalArgumentException("No collection " + collectionSlotId + " in " + container.getId());
        return new Condition() {
            public boolean accepts(Entity entity) throws DBException {
                Entity[] items = entity.getCollection(collectionSlotId).getAll();
                for (int i = 0; i < items.length; i++)
                    if (same(items[i].getKey(), key))
                        return true;
                return false;
            }
        };
    }

    /**
     * The slot's text matches an SQL LIKE pattern (% any text, _ one character), ignoring case
     * if asked; with literal, % and _ stand for themselves (an exact match).
     */
    public Condition like(Object slotId, String pattern, boolean ignoreCase, boolean literal) {
        final int index = slotIndex(slotId);
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (!literal && c == '%')
                regex.append(".*");
            else if (!literal && c == '_')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        final Pattern compiled = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
        return new Condition() {
            public boolean accepts(Entity entity) {
                Object value = entity.getField(index);
                return value != null && compiled.matcher(value.toString()).matches();
            }
        };
    }

    public Condition keyGreaterOrEqual(final Object key) {
        return new Condition() {
            public boolean accepts(Entity entity) {
                return ((Comparable)entity.getKey()).compareTo(container.getMetaData().getKeySQLTypeHandler().convert(key)) >= 0;
            }
        };
    }
}
