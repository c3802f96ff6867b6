/* Stand-in for torn.bo.gui.RecursiveTreeModelStructure of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.bo.gui;

import torn.bo.DBException;
import torn.bo.DatabaseModule;
import torn.bo.Entity;

/**
 * A tree of the entities of one container, linked by a parent reference slot and the children
 * collection slot that is its inverse.
 */
public class RecursiveTreeModelStructure implements TreeModelStructure {
    private final Object containerId;
    private final Object parentSlot;
    private final Object childrenSlot;
    private final Object rootNode;

    public RecursiveTreeModelStructure(Object containerId, Object parentSlot, Object childrenSlot, Object rootNode) {
        this.containerId = containerId;
        this.parentSlot = parentSlot;
        this.childrenSlot = childrenSlot;
        this.rootNode = rootNode;
    }

    public Object getRootNode() {
        return rootNode;
    }

    public Object getContainerId() {
        return containerId;
    }

    public Entity[] getChildren(DatabaseModule module, Entity parent) throws DBException {
        return parent.getCollection(childrenSlot).getAll();
    }

    public Entity getParent(DatabaseModule module, Entity child) throws DBException {
        return child.getRef(parentSlot).get();
    }
}
