/*
 * Draws a reference graph as a grid of small labelled boxes joined by arrows, and lets the user
 * select, open and remove nodes. The constructor lays the graph out once: setupReferenceGraph
 * gives every node a row and a column, and the row and column counts fix the preferred size.
 * getNodeRect, getConnectionRect and getNodeAt all derive positions from the cell constants and
 * the insets, so painting, partial repaints and hit testing agree on where each node and arrow
 * sits. Mouse presses set selectedNode, which drives the highlight, the enabled state of the node
 * actions, and the target of open and of the popup menu.
 */
package designer.tools.relgraph;

import designer.db.DBContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;

public class GraphView extends JPanel {

    private static final int CELL_WIDTH = 80;
    private static final int CELL_HEIGHT = 200;
    private static final int NODE_WIDTH = 30;
    private static final int NODE_HEIGHT = 30;

    private static final Color NODE_BACKGROUND = new Color(255, 255, 210);
    private static final Color NODE_FOREGROUND = new Color(0, 0, 0);
    private static final Color NOT_SELECTED_CONNECTION_COLOR = new Color(20, 20, 20);
    private static final Color SELECTED_CONNECTION_COLOR = new Color(0, 0, 0);

    private final DBContext context;

    /**
     * Each action calls the public method of this view whose name is given as a string in its
     * MethodInvocation, so renaming open, removeSelectedNode or removeMostReferenced needs the
     * matching string changed too.
     */
    private final Action action_open = new GenericAction("&Otwórz obiekt", new MethodInvocation(this, "open"));
    private final Action action_removeSelectedNode = new GenericAction("&Usuń z grafu", new MethodInvocation(this, "removeSelectedNode"));
    private final Action action_removeMostReferenced = new GenericAction("Usuń najbardziej obciążony obiekt", new MethodInvocation(this, "removeMostReferenced"));

    private final ReferenceGraph referenceGraph;

    /**
     * Both counts are set by setupReferenceGraph, and nothing in this class changes them after
     * construction, so the preferred size keeps the original layout even after nodes are removed.
     */
    private int rowCount;
    private int columnCount;

    private ReferenceGraph.Node selectedNode = null;

    private static final GeneralPath path = new GeneralPath();
    /**
     * This polygon is reset and refilled by paintConnection for every arrow. Being static, it is
     * shared by all views, which relies on painting happening on the event thread.
     */
    private static final Polygon polygon = new Polygon();
    private static final Stroke fatStroke = new BasicStroke(3.f);

    private JPopupMenu popupMenu;

    /**
     * Supplies the frame's menu: the "-" entry sits between the graph-wide removal and the two
     * actions that work on the selected node.
     */
    public Object[] getActions() {
        return new Object[] {
            action_removeMostReferenced, "-",
            action_open, action_removeSelectedNode
        };
    }

    public GraphView(DBContext context, ReferenceGraph referenceGraph, Collection rootObjectKeys) {
        this.context = context;
        this.referenceGraph = referenceGraph;

        setupReferenceGraph(rootObjectKeys);
        // A non-null tooltip text registers the panel with Swing's tooltip manager, which then
        // asks getToolTipText(MouseEvent) for the text at each pointer position.
        setToolTipText("");
        setOpaque(true);
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {

            // The popup opens only over a node, and showPopupMenu selects that node before showing
            // it.
            public void mouseReleased(MouseEvent e) {
                if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
                    showPopupMenu(e);
                }
            }

            // Pressing on empty space leaves the current selection unchanged, because a null node
            // is never passed on.
            public void mousePressed(MouseEvent e) {
                ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
                if (node != null) {
                    setSelectedNode(node);
                }
            }

            // By the time the double click arrives, mousePressed has already selected the node
            // under the pointer, so open acts on that node. A double click on empty space opens
            // the previously selected node.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    open();
                }
            }
        });
    }

    /**
     * Repaints only the old and new node areas and their outgoing arrows, because selection
     * changes the node's inner frame and the style of its own arrows. Selecting the same node
     * again does nothing. Passing null clears the selection and disables both node actions.
     */
    public void setSelectedNode(final ReferenceGraph.Node selectedNode) {
        if (selectedNode != this.selectedNode) {
            if (this.selectedNode != null) {
                repaintNode(this.selectedNode);
            }
            this.selectedNode = selectedNode;
            if (this.selectedNode != null) {
                repaintNode(this.selectedNode);
            }
            action_open.setEnabled(this.selectedNode != null);
            action_removeSelectedNode.setEnabled(this.selectedNode != null);
        }
    }

    /**
     * Marks for repaint the node box plus the bounding box of each arrow leaving it. It uses the
     * same geometry as paintComponent, so the repainted area covers everything whose look depends
     * on selection.
     */
    private void repaintNode(ReferenceGraph.Node node) {
        Rectangle nodeRect = new Rectangle();
        Rectangle refObjNodeRect = new Rectangle();
        Rectangle connectionRect = new Rectangle();

        getNodeRect(node, nodeRect);
        repaint(nodeRect);

        for (Iterator iter = node.getReferencedObjects().iterator(); iter.hasNext();) {
            ReferenceGraph.Node refObjNode = referenceGraph.getNodeWith(iter.next());
            // A removed node keeps its own references, whose nodes may be gone as well.
            if (refObjNode == null) {
                continue;
            }
            getNodeRect(refObjNode, refObjNodeRect);
            getConnectionRect(nodeRect, refObjNodeRect, connectionRect);
            repaint(connectionRect);
        }
    }

    public ReferenceGraph.Node getSelectedNode() {
        return selectedNode;
    }

    /**
     * Assigns grid positions breadth first: the root keys form row 0, the nodes they reference
     * form row 1, and so on. A row of -1 means unplaced, and a node is placed only the first time
     * it is met, so cycles and repeated keys still let the loop end. Roots A referencing B and C
     * give A at (0,0), B at (1,0) and C at (1,1). Nodes that no root reaches all go into one extra
     * last row, which is counted even when no such node exists.
     */
    private void setupReferenceGraph(Collection rootObjectKeys) {
        final ArrayList keys = new ArrayList();
        final ArrayList accumulator = new ArrayList();

        keys.addAll(rootObjectKeys);

        ReferenceGraph.Node node;
        int row = 0;
        int col = 0;
        int width = 0;
        int size;

        while (!keys.isEmpty()) {
            size = keys.size();
            col = 0;
            for (int i = 0; i < size; i++) {
                // Unknown keys return null and are skipped without using up a column.
                node = referenceGraph.getNodeWith(keys.get(i));
                if (node != null && node.row == -1) {
                    node.row = row;
                    node.column = col++;
                    accumulator.addAll(node.getReferencedObjects());
                }
            }
            row++;
            // width tracks the widest row and becomes columnCount.
            width = Math.max(width, col);
            keys.clear();
            keys.addAll(accumulator);
            accumulator.clear();
        }

        col = 0;
        Iterator iter = referenceGraph.getNodes().iterator();
        while (iter.hasNext()) {
            node = (ReferenceGraph.Node) iter.next();
            if (node.row == -1) {
                node.row = row;
                node.column = col++;
            }
        }
        width = Math.max(width, col);
        row++;
        rowCount = row;
        columnCount = width;
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * The size comes from the fixed grid rather than from the nodes present. For example, 3
     * columns and 2 rows with 20-pixel insets on each side give 3*80+40 = 280 by 2*200+40 = 440.
     */
    public Dimension getPreferredSize() {
        Insets insets = getInsets();

        int w = insets.left + insets.right + columnCount * CELL_WIDTH;
        int h = insets.top + insets.bottom + rowCount * CELL_HEIGHT;

        return new Dimension(w, h);
    }

    public Rectangle getNodeRect(ReferenceGraph.Node node) {
        return getNodeRect(node, new Rectangle());
    }

    /**
     * Bounding box of the arrow from the bottom centre of the first node rectangle to the top
     * centre of the second, padded by 10 on each side so the arrow head and the thick line fit.
     * Nodes at x=20 and x=100 give x=25 and width 101, covering 25..125.
     */
    public Rectangle getConnectionRect(Rectangle node1Rect, Rectangle node2Rect, Rectangle dstRect) {

        final int x = Math.min(node1Rect.x, node2Rect.x) + (NODE_WIDTH + 1) / 2 - 10;
        // The arrow starts at the bottom edge of the first node (y + NODE_HEIGHT) and ends at the
        // top of the second, so the vertical span uses those two points rather than the two box
        // tops.
        final int y = Math.min(node1Rect.y + NODE_HEIGHT, node2Rect.y) - 10;
        final int width = Math.abs(node1Rect.x - node2Rect.x) + 21;
        final int height = Math.abs(node1Rect.y + NODE_HEIGHT - node2Rect.y) + 21;

        dstRect.x = x;
        dstRect.y = y;
        dstRect.width = width;
        dstRect.height = height;

        return dstRect;
    }

    public Rectangle getNodeRect(ReferenceGraph.Node node, Rectangle rect) {
        Insets insets = getInsets();

        // Each box sits at the top-left corner of its cell. The size is one more than the drawn
        // size because drawRect's outline covers NODE_WIDTH + 1 pixels.
        rect.x = node.column * CELL_WIDTH + insets.left;
        rect.y = node.row * CELL_HEIGHT + insets.top;
        rect.width = NODE_WIDTH + 1;
        rect.height = NODE_HEIGHT + 1;

        return rect;
    }

    public ReferenceGraph.Node getNodeAt(int x, int y) {
        Insets insets = getInsets();

        x -= insets.left;
        y -= insets.top;

        // The upper bounds are inclusive, matching the node rect of size+1. For example, x=110
        // falls in column 1 at offset 30, which is still a hit.
        if (x >= 0 && y >= 0 && x % CELL_WIDTH <= NODE_WIDTH && y % CELL_HEIGHT <= NODE_HEIGHT) {
            // The row comes from y and the column from x; the graph returns the node in that cell,
            // or null if it is empty.
            return referenceGraph.getNodeAt(y / CELL_HEIGHT, x / CELL_WIDTH);
        } else {
            return null;
        }
    }

    public void paintComponent(Graphics g) {
        // Only the clip area is cleared, and only the nodes and arrows that meet it are drawn,
        // which keeps the small repaints requested by repaintNode cheap.
        Rectangle clip = g.getClipBounds();

        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        Insets insets = getInsets();

        final Rectangle nodeRect = new Rectangle();
        final Rectangle referencedObjectRect = new Rectangle();
        final Rectangle connectionRect = new Rectangle();

        ReferenceGraph.Node nodeToPaint;
        ReferenceGraph.Node referencedObjectNode;

        int x1;
        int y1;
        int x2;
        int y2;

        Iterator nodesIter = referenceGraph.getNodes().iterator();
        Iterator refsIter;

        while (nodesIter.hasNext()) {
            nodeToPaint = (ReferenceGraph.Node) nodesIter.next();
            getNodeRect(nodeToPaint, nodeRect);

            if (clip.intersects(nodeRect)) {
                paintNode(g, nodeToPaint, nodeRect.x, nodeRect.y);
            }

            // Arrows are tested against the clip separately from their source node, so an arrow
            // crossing the repaint area is drawn even when neither end box lies inside it.
            refsIter = nodeToPaint.getReferencedObjects().iterator();
            while (refsIter.hasNext()) {
                referencedObjectNode = referenceGraph.getNodeWith(refsIter.next());
                if (referencedObjectNode != null) {
                    getNodeRect(referencedObjectNode, referencedObjectRect);

                    // The arrow runs from the bottom centre of the source box to the top centre of
                    // the target, matching getConnectionRect; with NODE_WIDTH 30 the centre offset
                    // is 15.
                    x1 = nodeRect.x + (NODE_WIDTH + 1) / 2;
                    y1 = nodeRect.y + NODE_HEIGHT;
                    x2 = referencedObjectRect.x + (NODE_WIDTH + 1) / 2;
                    y2 = referencedObjectRect.y;
                    getConnectionRect(nodeRect, referencedObjectRect, connectionRect);
                    if (clip.intersects(connectionRect)) {
                        paintConnection(g, nodeToPaint, x1, y1, x2, y2);
                    }
                }
            }
        }
    }

    /**
     * Fills and outlines the box, and adds a second frame inset by 2 pixels for the selected node.
     * The label is centred using the string width, the font height and the ascent, so a label
     * wider than 30 pixels spills past both sides.
     */
    private void paintNode(Graphics g, ReferenceGraph.Node node, int x, int y) {
        g.setColor(NODE_BACKGROUND);
        g.fillRect(x, y, NODE_WIDTH, NODE_HEIGHT);

        g.setColor(NODE_FOREGROUND);
        g.drawRect(x, y, NODE_WIDTH, NODE_HEIGHT);

        if (node == selectedNode) {
            g.drawRect(x + 1 + 1, y + 1 + 1, NODE_WIDTH - 4, NODE_HEIGHT - 4);
        }

        FontMetrics fm = g.getFontMetrics();
        String text = node.getObject().toString();
        int textWidth = fm.stringWidth(text);
        int textHeight = fm.getHeight();

        g.drawString(text, x + (NODE_WIDTH - textWidth) / 2, y + (NODE_HEIGHT - textHeight) / 2 + fm.getAscent());
    }

    private void paintConnection(Graphics g, ReferenceGraph.Node node, int x1, int y1, int x2, int y2) {
        g.setColor(node == selectedNode ? SELECTED_CONNECTION_COLOR : NOT_SELECTED_CONNECTION_COLOR);

        // Builds the arrow head from the unit direction (cx, cy)/odl: the base centre (wx, wy)
        // sits 12 pixels back from the tip, and the two corners lie 4 pixels to either side along
        // the perpendicular. From (15,30) to (15,200), odl is 170, the base centre is (15,188) and
        // the corners are (19,188) and (11,188).
        double cy = y2 - y1;
        double cx = x2 - x1;
        double odl = Math.sqrt(cx * cx + cy * cy);
        double wx, wy;

        wx = x2 - 12 * cx / odl;
        wy = y2 - 12 * cy / odl;

        polygon.reset();
        polygon.addPoint(x2, y2);
        polygon.addPoint((int) Math.round(wx + 4 * cy / odl), (int) Math.round(wy - 4 * cx / odl));
        polygon.addPoint((int) Math.round(wx - 4 * cy / odl), (int) Math.round(wy + 4 * cx / odl));
        polygon.addPoint(x2, y2);
        g.fillPolygon(polygon);

        // line ends at the base of the arrow head
        int ex = (int) Math.round(wx);
        int ey = (int) Math.round(wy);

        // An arrow from the selected node is drawn as a filled strip 2 pixels wide; all other
        // arrows are drawn as 1-pixel lines.
        if (node == selectedNode) {
            polygon.reset();
            polygon.addPoint(x1 - 1, y1);
            polygon.addPoint(x1 + 1, y1);
            polygon.addPoint(ex + 1, ey);
            polygon.addPoint(ex - 1, ey);
            g.fillPolygon(polygon);
        } else {
            g.setColor(Color.black);
            g.drawLine(x1, y1, ex, ey);
        }
    }

    /**
     * Looks up the entity for the node's key on every call. Returning null for empty space, a
     * missing object or a database error shows no tooltip.
     */
    public String getToolTipText(MouseEvent e) {
        try {
            ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
            if (node == null) {
                return null;
            }
            Entity object = context.container("OBJECTS").getByKey(node.getObject(), false);
            if (object == null) {
                return null;
            }
            return object.toString();
        } catch (DBException ex) {
            return null;
        }
    }

    /**
     * Hands the selected node's entity to the shared selection delegate. Nothing happens when
     * there is no selection, no delegate, or no entity for the key, and a database error is
     * dropped.
     */
    public void open() {
        if (selectedNode == null) {
            return;
        }
        if (ObjectRelationshipTools.selectionDelegate != null) {
            try {
                Entity object = context.container("OBJECTS").getByKey(selectedNode.getObject(), false);
                if (object != null) {
                    ObjectRelationshipTools.selectionDelegate.objectSelected(object);
                }
            } catch (DBException ex) {
            }
        }
    }

    /**
     * Repaints the whole view because arrows to and from the removed node can run anywhere; the
     * other nodes keep their laid-out grid positions.
     */
    public void removeSelectedNode() {
        if (selectedNode != null) {
            referenceGraph.removeNode(selectedNode);
            repaint();
        }
    }

    /**
     * Picks the node with the most referring objects. The strict comparison keeps the first such
     * node in iteration order on a tie, so counts 3, 5, 5 remove the second node. When no node has
     * any referee, nothing is removed.
     */
    public void removeMostReferenced() {
        int max = 0;
        ReferenceGraph.Node nodeToRemove = null;
        for (Iterator iter = referenceGraph.getNodes().iterator(); iter.hasNext();) {
            ReferenceGraph.Node node = (ReferenceGraph.Node) iter.next();
            int referencesCount = node.getRefereeObjects().size();
            if (referencesCount > max) {
                max = referencesCount;
                nodeToRemove = node;
            }
        }
        if (nodeToRemove != null) {
            referenceGraph.removeNode(nodeToRemove);
            repaint();
        }
    }

    /**
     * The menu is built on first use and reused after that.
     */
    final void showPopupMenu(MouseEvent e) {
        ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
        if (node != null) {
            setSelectedNode(node);
            if (popupMenu == null) {
                popupMenu = createPopupMenu();
            }
            popupMenu.show(this, e.getX(), e.getY());
        }
    }

    private JPopupMenu createPopupMenu() {
        return GUIUtils.createPopupMenu(new Object[] {
            action_open, action_removeSelectedNode,
        });
    }

}
