/* Stand-in for torn.bo.gui.GenericTreeModel of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.gui;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.bo.DBException;
import torn.bo.DatabaseModule;
import torn.bo.DefaultDatabaseModule;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.Perspective;
import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;

/**
 * A tree of entities: under the structure's root node are the entities of the root perspective,
 * under each entity its children as the structure gives them. The nodes are the entities
 * themselves. Any change of the structure's container reloads the whole tree.
 */
public class GenericTreeModel implements TreeModel {
    private final DatabaseModule module;
    private final TreeModelStructure structure;
    private Perspective root;
    private final ArrayList listeners = new ArrayList();
    private final EntityContainer container;
    private final EntityContainerListener containerListener = new EntityContainerListener() {
        public void entitiesAdded(EntityContainerEvent event) {
            fireStructureChanged();
        }
        public void entitiesChanged(EntityContainerEvent event) {
            fireStructureChanged();
        }
        public void entitiesRemoved(EntityContainerEvent event) {
            fireStructureChanged();
        }
        public void entitiesDiscarded(EntityContainerEvent event) {
            fireStructureChanged();
        }
        public void contentsChanged(EntityContainerEvent event) {
            fireStructureChanged();
        }
    };

    private ListModel rootModel;
    private final ListDataListener rootListener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            fireStructureChanged();
        }
        public void intervalRemoved(ListDataEvent e) {
            fireStructureChanged();
        }
        public void contentsChanged(ListDataEvent e) {
            fireStructureChanged();
        }
    };

    public GenericTreeModel(DatabaseModule module, TreeModelStructure structure) {
        this.module = module;
        this.structure = structure;
        this.container = module.getContainer(structure.getContainerId());
        container.addEntityContainerListener(containerListener);
    }

    public void setRoot(Perspective perspective) {
        if (rootModel != null)
            rootModel.removeListDataListener(rootListener);
        this.root = perspective;
        // a change of the root perspective (it may come after the container's event) reloads too
        rootModel = perspective == null ? null : perspective.createListModel();
        if (rootModel != null)
            rootModel.addListDataListener(rootListener);
        fireStructureChanged();
    }

    public Entity nodeToEntity(Object node) throws DBException {
        return node instanceof Entity ? (Entity)node : null;
    }

    /** The path from the root node down to the entity. */
    public TreePath getPathTo(Entity entity) throws DBException {
        LinkedList path = new LinkedList();
        for (Entity e = entity; e != null; e = structure.getParent(module, e)) {
            if (path.contains(e))
                break;
            path.addFirst(e);
        }
        path.addFirst(getRoot());
        return new TreePath(path.toArray());
    }

    public void dispose() {
        container.removeEntityContainerListener(containerListener);
        if (rootModel != null)
            rootModel.removeListDataListener(rootListener);
        listeners.clear();
    }

    private Entity[] children(Object parent) {
        try {
            if (parent == getRoot())
                return root == null ? new Entity[0] : root.getAll();
            if (parent instanceof Entity && ((Entity)parent).getState() != Entity.DISCARDED)
                return structure.getChildren(module, (Entity)parent);
        } catch (DBException e) {
            if (module instanceof DefaultDatabaseModule)
                ((DefaultDatabaseModule)module).handleError(e);
        }
        return new Entity[0];
    }

    public Object getRoot() {
        return structure.getRootNode();
    }

    public Object getChild(Object parent, int index) {
        Entity[] children = children(parent);
        return index < children.length ? children[index] : null;
    }

    public int getChildCount(Object parent) {
        return children(parent).length;
    }

    public boolean isLeaf(Object node) {
        return node != getRoot() && getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        Entity[] children = children(parent);
        for (int i = 0; i < children.length; i++)
            if (children[i] == child)
                return i;
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    public void fireStructureChanged() {
        TreeModelEvent event = new TreeModelEvent(this, new Object[] {getRoot()});
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((TreeModelListener)ls[i]).treeStructureChanged(event);
    }
}
