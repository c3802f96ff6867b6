/*
 * Builds a graph of objects and the objects they refer to, keyed by object equality. insertNode
 * supplies each node's outgoing references. The incoming (referee) lists are built for all nodes
 * at once, on the first getRefereeObjects call. Callers place nodes on a grid by setting the
 * public row and column fields, and getNodeAt finds a node through a location map built from those
 * fields on first use. removeNode drops a node and removes its object from every remaining node's
 * lists.
 */
package designer.tools.relgraph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ReferenceGraph {
    
    private final HashMap nodesByObject = new HashMap();
    private HashMap nodesByLocation;
    
    public ReferenceGraph() {
    }
    
    /**
     * Inserting the same key again adds to the existing list and keeps duplicates:
     * insertNode(a,[b]) then insertNode(a,[b,c]) leaves a referring to [b,b,c].
     */
    public void insertNode(Object key, Collection referredObjects) {
        Node node = (Node)nodesByObject.get(key);
        if (node == null) {
            node = new Node(key);
            nodesByObject.put(key, node);
        }
        node.referredObjects.addAll(referredObjects);
    }
    
    public void removeNode(Node node) {
        // Removal goes by value through the map's values view, so the node leaves both maps
        // without its key being needed.
        nodesByObject.values().remove(node);
        if (nodesByLocation != null)
            nodesByLocation.values().remove(node);
        final Object object = node.getObject();
        for (Iterator iter = nodesByObject.values().iterator(); iter.hasNext(); ) {
            final Node n = (Node)iter.next();
            if (n.refereeObjects != null)
                n.refereeObjects.removeAll(Collections.singleton(object));
            n.referredObjects.removeAll(Collections.singleton(object));
        }
    }
    
    public Node getNodeWith(Object object) {
        return (Node)nodesByObject.get(object);
    }
    
    /**
     * Point keeps the column as x and the row as y, so the arguments are swapped when the key is
     * built. The map is built from the current positions on the first call and reused afterwards.
     */
    public Node getNodeAt(int row, int column) {
        if (nodesByLocation == null)
            nodesByLocation = buildNodeByLocationMap();
        return (Node)nodesByLocation.get(new Point(column, row));
    }
    
    public Collection getNodes() {
        return nodesByObject.values();
    }
    
    private HashMap buildNodeByLocationMap() {
        HashMap map = new HashMap();
        for (Iterator iter = nodesByObject.values().iterator(); iter.hasNext(); ) {
            final Node node = (Node)iter.next();
            map.put(new Point(node.column, node.row), node);
        }
        return map;
    }
    
    /**
     * The first pass resets every referee list so a rebuild does not double entries. The second
     * pass adds each referring object to its target's list: a→b and c→b give b the referees a and
     * c, and a reference listed twice is added twice.
     */
    private void buildRefereeCollections() {
        for (Iterator i = nodesByObject.values().iterator(); i.hasNext(); ) {
            final Node node = (Node)i.next();
            node.refereeObjects = new ArrayList();
        }
        for (Iterator i = nodesByObject.values().iterator(); i.hasNext(); ) {
            final Node node = (Node)i.next();
            final ArrayList references = node.referredObjects;
            final int c = references.size();
            for (int j = 0; j < c; j++) {
                final Node other = getNodeWith(references.get(j));
                other.refereeObjects.add(node.getObject());
            }
        }
    }
    
    public final class Node {
        
        private final Object object;
        private final ArrayList referredObjects = new ArrayList();
        /**
         * Null means not yet computed; a call to getRefereeObjects on any node builds the lists
         * for all nodes.
         */
        private ArrayList refereeObjects = null;
        /**
         * -1 in row or column means the node has not been placed on the grid.
         */
        public int row = -1;
        public int column = -1;

        private Node(Object object) {
            this.object = object;
        }

        public Collection getReferencedObjects() {
            return referredObjects;
        }
        
        public Collection getRefereeObjects() {
            if (refereeObjects == null)
                buildRefereeCollections();
            return refereeObjects;
        }
        
        public Object getObject() {
            return object;
        }
    }
}
