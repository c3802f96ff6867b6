/* Stand-in for torn.bo.gui.TreeModelStructure of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.gui;

import torn.bo.DBException;
import torn.bo.DatabaseModule;
import torn.bo.Entity;

/**
 * How a GenericTreeModel's entities hang together: each entity's children and parent, the root
 * node shown above the root entities, and the container whose changes reshape the tree.
 */
public interface TreeModelStructure {
    Object getRootNode();

    Object getContainerId();

    Entity[] getChildren(DatabaseModule module, Entity parent) throws DBException;

    /** The parent entity, or null for an entity at the root level. */
    Entity getParent(DatabaseModule module, Entity child) throws DBException;
}
