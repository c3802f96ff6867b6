/* Stand-in for torn.bo.Perspective of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;
import torn.bo.event.PerspectiveEvent;
import torn.bo.event.PerspectiveListener;

/**
 * The entities of a container that meet a condition (null: all), in container order. The list
 * is computed on first need; a sensitive perspective recomputes it after every change of the
 * container and tells its list models (with a CONTENTS_CHANGED event for 0..Integer.MAX_VALUE).
 */
public class Perspective {
    /** The property holding the condition (a Condition, null for all entities). */
    public static final Object FILTER = "FILTER";
    /** The property of a collection perspective holding its entities (a Collection). */
    public static final Object CONTENT = "CONTENT";

    private final EntityContainer container;
    private Condition condition;
    /** The entities of a collection perspective (null: a filtered one). */
    List content;
    private List items;
    private final ArrayList listModels = new ArrayList();
    private final ArrayList listeners = new ArrayList();

    Perspective(EntityContainer container, Condition condition, boolean sensitive) {
        this.container = container;
        this.condition = condition;
        if (sensitive)
            container.addEntityContainerListener(new EntityContainerListener() {
                public void entitiesAdded(EntityContainerEvent event) {
                    invalidate();
                }
                public void entitiesChanged(EntityContainerEvent event) {
                    invalidate();
                }
                public void entitiesRemoved(EntityContainerEvent event) {
                    invalidate();
                }
                public void entitiesDiscarded(EntityContainerEvent event) {
                    invalidate();
                }
                public void contentsChanged(EntityContainerEvent event) {
                    invalidate();
                }
            });
    }

    private List items() throws DBException {
        if (items == null && content != null) {
            items = new ArrayList();
            for (int i = 0; i < content.size(); i++)
                if (((Entity)content.get(i)).getState() != Entity.DELETED)
                    items.add(current((Entity)content.get(i)));
            items.remove(null);
        }
        if (items == null)
            items = new ArrayList(Arrays.asList(container.getAll(condition)));
        return items;
    }

    /** Sets a property; FILTER replaces the condition, and the entities are worked out anew. */
    public void setProperty(Object key, Object value) {
        if (CONTENT.equals(key) && content != null)
            content = new ArrayList((java.util.Collection)value);
        else if (!FILTER.equals(key))
            throw new IllegalArgumentException("No property " + key);
        else
            condition = (Condition)value;
        invalidate();
    }

    /** The valid entity for a discarded one (null if it is gone). */
    private Entity current(Entity e) throws DBException {
        return e.getState() == Entity.DISCARDED ? container.getByKey(e.getKey(), false) : e;
    }

    public void addPerspectiveListener(PerspectiveListener listener) {
        listeners.add(listener);
    }

    public void removePerspectiveListener(PerspectiveListener listener) {
        listeners.remove(listener);
    }

    /** Tells the list and table models and the listeners (contentsChanged) that the entities may have changed. */
    void invalidate() {
        items = null;
        for (int i = 0; i < listModels.size(); i++)
            ((Runnable)listModels.get(i)).run();
        PerspectiveEvent event = new PerspectiveEvent(this);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((PerspectiveListener)ls[i]).contentsChanged(event);
    }

    /** The number of entities; a database error is passed to the module's exception handler and counts as none. */
    public int size() {
        try {
            return items().size();
        } catch (DBException e) {
            items = new ArrayList();
            container.module.handleError(e);
            return 0;
        }
    }

    public Entity get(int index) throws DBException {
        return (Entity)items().get(index);
    }

    public Entity[] getAll() throws DBException {
        List list = items();
        return (Entity[])list.toArray(new Entity[list.size()]);
    }

    public int indexOf(Entity entity) throws DBException {
        return items().indexOf(entity);
    }

    public ListModel createListModel() {
        PerspectiveListModel model = new PerspectiveListModel();
        listModels.add(model);
        return model;
    }

    /**
     * A table of the entities, a row each, with a column per mapping. A value that cannot be read
     * shows as the error object; writing an editable cell sets the accessor's slot.
     */
    public TableModel createTableModel(final ColumnMapping[] columns) {
        PerspectiveTableModel model = new PerspectiveTableModel(columns);
        listModels.add(model);
        return model;
    }

    class PerspectiveTableModel extends AbstractTableModel implements Runnable {
        private final ColumnMapping[] columns;

        PerspectiveTableModel(ColumnMapping[] columns) {
            this.columns = columns;
        }

        public int getRowCount() {
            return size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int column) {
            return columns[column].getName();
        }

        public Class getColumnClass(int column) {
            return columns[column].getAccessor().getValueClass();
        }

        public boolean isCellEditable(int row, int column) {
            return columns[column].isEditable();
        }

        public Object getValueAt(int row, int column) {
            try {
                return columns[column].getAccessor().get(get(row));
            } catch (DBException e) {
                return BOSettings.getDefaultSettings().getErrorObject();
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        public void setValueAt(Object value, int row, int column) {
            try {
                Entity entity = get(row);
                EntityUtils.setSlotContents(entity, entity.getSlotIndex(columns[column].getAccessor().getId()), value);
            } catch (DBException e) {
                container.module.handleError(e);
            }
        }

        public void run() {
            fireTableDataChanged();
        }
    }

    class PerspectiveListModel extends AbstractListModel implements Runnable {
        public int getSize() {
            return size();
        }

        public Object getElementAt(int index) {
            try {
                return get(index);
            } catch (DBException e) {
                return BOSettings.getDefaultSettings().getErrorObject();
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        public void run() {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }
}
