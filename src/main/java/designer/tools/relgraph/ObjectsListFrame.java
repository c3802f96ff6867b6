/*
 * Shows a sorted list of objects from the "OBJECTS" container and lets the user pick one. Callers
 * fill the list through setContent, which sets the CONTENT property of a perspective that backs
 * the list model. A left double-click on an Entity is passed to the selection delegate, if one has
 * been set.
 */
package designer.tools.relgraph;

import designer.db.DBContext;
import designer.gui.DesignerFrame;
import designer.gui.DesignerList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import torn.bo.Entity;
import torn.bo.Perspective;
import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;

public class ObjectsListFrame extends DesignerFrame {

    /**
     * Perspective over the "OBJECTS" container; its CONTENT property decides what the list shows,
     * because the list model is built from it.
     */
    private final Perspective objects;
    final JList objectsList;
    /**
     * Stays null until setSelectionDelegate is called; until then, double-clicks do nothing.
     */
    private SelectionDelegate selectionDelegate;

    public ObjectsListFrame(DBContext ctx, Frame owner) {
        this(ctx, "Lista obiekt\u00f3w");
        // The owner is only recorded as the parent frame after the other constructor has built the
        // frame.
        setParentFrameFromComponent(owner);
    }

    public ObjectsListFrame(DBContext ctx, String title) {
        super(title);
        objects = ctx.container("OBJECTS").createCollectionPerspective();
        objectsList = new DesignerList(ctx.sortedListModel(objects));
        setupFrame();
    }

    /**
     * Replaces the whole list content; the sorted model built on the perspective shows the change
     * without any other call.
     */
    public void setContent(Collection c) {
        objects.setProperty(Perspective.CONTENT, c);
    }

    private void setupFrame() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createListPane(), BorderLayout.CENTER);
        setContentPane(panel);
    }

    private Component createListPane() {
        objectsList.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent ev) {
                    // Only a left-button double-click counts, and the selected value must be an
                    // Entity, so a null selection or any other value is ignored.
                    if (SwingUtilities.isLeftMouseButton(ev) &&
                        ev.getClickCount() == 2) {
                        final Object selectedValue = objectsList.getSelectedValue();
                        if (selectedValue instanceof Entity)
                            select(selectedValue);
                    }
                }
            }
        );
        return GUIUtils.borderComponent(new JScrollPane(objectsList), 2, 0, 2, 0);
    }

    final void select(Object object) {
        if (selectionDelegate != null)
            selectionDelegate.objectSelected(object);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }
}
