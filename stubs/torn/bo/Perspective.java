/* Stand-in for torn.bo.Perspective of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;

/**
 * The entities of a container that meet a condition (null: all), in container order. The list
 * is computed on first need; a sensitive perspective recomputes it after every change of the
 * container and tells its list models (with a CONTENTS_CHANGED event for 0..Integer.MAX_VALUE).
 */
public class Perspective {
    private final EntityContainer container;
    private final Condition condition;
    private List items;
    private final ArrayList listModels = new ArrayList();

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
        if (items == null)
            items = new ArrayList(Arrays.asList(container.getAll(condition)));
        return items;
    }

    void invalidate() {
        items = null;
        for (int i = 0; i < listModels.size(); i++)
            ((PerspectiveListModel)listModels.get(i)).contentsChanged();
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

    class PerspectiveListModel extends AbstractListModel {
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

        void contentsChanged() {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }
}
