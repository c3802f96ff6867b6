/*
 * Lets the user pick an object from a categorized selection frame and inserts "$*" followed by the
 * object's key into the target editor.
 */
package designer.parts;

import designer.db.DBContext;
import designer.select.CategorizedSelectionFrame;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.SwingConstants;

import torn.bo.Entity;
import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class ObjectParts extends PartInsertionModule {

    public ObjectParts(DBContext context, TextInsertable targetEditor) {
        super(context, targetEditor);
        
        putValue(Action.NAME, "&Obiekt");
        putValue(Action.SHORT_DESCRIPTION, "Wstaw obiekt");
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/objects.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/objects.gif"));
    }


    /**
     * An entity with key 15 becomes "$*15".
     */
    protected String toString(Object object) {
        Entity entity = (Entity) object;
        return "$*" + entity.getKey();
    }

    /**
     * The categories come from TREE_TYPES for JPalio contexts and from OBJECT_TYPES otherwise.
     * This object is the frame's selection delegate, so choices come back through toString.
     */
    protected Window createWindow() {
        CategorizedSelectionFrame frame;
        if (context.isJPalio()) {
            frame = new CategorizedSelectionFrame(context, "OBJECTS", "TREE_TYPES");
        } else {
            frame = new CategorizedSelectionFrame(context, "OBJECTS", "OBJECT_TYPES");
        }
        frame.setCloseOnOk(false);
        frame.setSelectionDelegate(this);
        GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
        return frame;
    }


}
