/*
 * Lets the user pick a page from a categorized selection frame and inserts a $PORTAL.showPage call
 * with the page's key.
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

/**
 * Wstawia do edytora odwołanie do wybranej strony.
 */
public class PageParts extends PartInsertionModule {

    public PageParts(DBContext context, TextInsertable targetEditor) {
        super(context, targetEditor);
        
        putValue(Action.NAME, "&Stron\u0119");
        putValue(Action.SHORT_DESCRIPTION, "Wstaw stron\u0119");
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/document.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/document.gif"));
    }


    /**
     * A page with key 7 becomes "$PORTAL.showPage(7)".
     */
    protected String toString(Object object) {
        Entity page = (Entity) object;
        return "$PORTAL.showPage("+page.getKey()+")";
    }

    /**
     * The categories come from TREE_TYPES for JPalio contexts and from PAGE_TYPES otherwise.
     */
    protected Window createWindow() {
        CategorizedSelectionFrame frame;
        if (context.isJPalio()) {
            frame = new CategorizedSelectionFrame(context, "PAGES", "TREE_TYPES");
        } else {
            frame = new CategorizedSelectionFrame(context, "PAGES", "PAGE_TYPES");
        }
        frame.setCloseOnOk(false);
        frame.setSelectionDelegate(this);
        GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
        return frame;
    }


}
