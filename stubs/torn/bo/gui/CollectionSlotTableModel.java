/* Stand-in for torn.bo.gui.CollectionSlotTableModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.gui;

import javax.swing.table.AbstractTableModel;

import torn.bo.BOSettings;
import torn.bo.ColumnMapping;
import torn.bo.DBException;
import torn.bo.DefaultDatabaseModule;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;

/**
 * A table of the entities in one collection slot of one entity, a row each, with a column per
 * mapping. The rows are read anew after every change of the collection's container; with no
 * collection set the table is empty.
 */
public class CollectionSlotTableModel extends AbstractTableModel {
    private final ColumnMapping[] columns;
    private Entity owner;
    private Object slotId;
    private EntityContainer target;
    private Entity[] rows;

    private final EntityContainerListener listener = new EntityContainerListener() {
        public void entitiesAdded(EntityContainerEvent event) {
            reload();
        }
        public void entitiesChanged(EntityContainerEvent event) {
            reload();
        }
        public void entitiesRemoved(EntityContainerEvent event) {
            reload();
        }
        public void entitiesDiscarded(EntityContainerEvent event) {
            reload();
        }
        public void contentsChanged(EntityContainerEvent event) {
            reload();
        }
    };

    public CollectionSlotTableModel(ColumnMapping[] columns) {
        this.columns = columns;
    }

    /** Shows the collection slot of the entity. */
    public void setCollection(Entity owner, String slotId) {
        if (target != null)
            target.removeEntityContainerListener(listener);
        this.owner = owner;
        this.slotId = slotId;
        Object targetId = owner.getMetaData().getSlotMetaData(owner.getSlotIndex(slotId)).getTargetId();
        target = owner.getContainer().getModule().getContainer(targetId);
        target.addEntityContainerListener(listener);
        reload();
    }

    /** Shows no rows. */
    public void setEmptyCollection() {
        if (target != null)
            target.removeEntityContainerListener(listener);
        owner = null;
        target = null;
        reload();
    }

    private void reload() {
        rows = null;
        fireTableDataChanged();
    }

    private Entity[] rows() {
        if (rows == null) {
            rows = new Entity[0];
            if (owner != null)
                try {
                    rows = owner.getCollection(slotId).getAll();
                } catch (DBException e) {
                    if (owner.getContainer().getModule() instanceof DefaultDatabaseModule)
                        ((DefaultDatabaseModule)owner.getContainer().getModule()).handleError(e);
                }
        }
        return rows;
    }

    /** The entity shown in the row, or null when there is no such row. */
    public Entity getEntityAtRow(int row) {
        Entity[] all = rows();
        return row >= 0 && row < all.length ? all[row] : null;
    }

    public int getRowCount() {
        return rows().length;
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
        Entity entity = getEntityAtRow(row);
        try {
            return entity == null ? null : columns[column].getAccessor().get(entity);
        } catch (DBException e) {
            return BOSettings.getDefaultSettings().getErrorObject();
        }
    }
}
