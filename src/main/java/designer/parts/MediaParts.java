/*
 * Lets the user pick a binary item from a SelectMediaFrame and inserts text that references it. An
 * ImageInfo selection becomes an image tag filled from the template with its URL, width and
 * height. Any other selection is treated as an Entity and becomes a quoted URL only. The URL form
 * depends on whether the context is JPalio.
 */
package designer.parts;

import designer.db.DBContext;
import designer.util.Messages;

import java.awt.Window;
import java.text.ParseException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.SwingConstants;

import torn.bo.Entity;
import torn.gui.GUIUtils;
import torn.util.ResourceManager;
import torn.util.TemplateRealizer;

/**
 * Klasa umożliwiająca interaktywne (przez okno dialogowe) wstawianie
 * do wybranej strony różnych elementów binarnych archiwum (obrazów, plików dźwiękowych, itp.).
 */
public class MediaParts extends PartInsertionModule {
    
    /**
     * This map is shared by all calls and refilled on each image insertion, which is why toString
     * is synchronized.
     */
    private final HashMap parameters = new HashMap();
    /**
     * The placeholders $URL, $WIDTH and $HEIGHT match the keys put into parameters.
     */
    private final String template = "<image src=\"$URL\" width=\"$WIDTH\" height=\"$HEIGHT\" border=\"0\" >";

    /**
     * Konstruktor.
     * @param targetEditor Obiekt, który obsługuje wstawianie tekstu, czyli klasa której chcemy
     *        przekazać odpowiedni tekst.
     */
    public MediaParts(DBContext context, TextInsertable targetEditor) {
        super(context, targetEditor);
        
        putValue(Action.NAME, "Obiekt &binarny");
        putValue(Action.SHORT_DESCRIPTION, "Wstaw obiekt binarny");
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/palette.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/palette.gif"));
    }


    /**
     * For example, rowId 42 gives the URL $mediaURL(42) under JPalio and
     * run.GetPortalMedia?RowId=42 otherwise.
     */
    protected synchronized String toString(Object object) {
        if (object instanceof ImageInfo) {
            // wybrano obrazek
            ImageInfo info = (ImageInfo) object;
            String url;
            if (context.isJPalio()) {
                url = "$mediaURL(" + info.rowId + ")";
            } else {
                url = "run.GetPortalMedia?RowId=" + info.rowId;
            }
            parameters.put("WIDTH", new Integer(info.width));
            parameters.put("HEIGHT", new Integer(info.height));
            parameters.put("URL", url);
            try {
                return TemplateRealizer.realizeTemplate(template, parameters);
            } catch (ParseException e) {
                Messages.showErrorMessage(window, e);
                return "";
            }
        } else {
            // wybrano binary blob
            Entity binary = (Entity) object;
            String url;
            if (context.isJPalio()) {
                url = "\"$mediaURL(" + binary.getKey() + ")\"";
            } else {
                url = "\"run.GetPortalMedia?RowId=" + binary.getKey() + "\"";
            }
            return url;
        }
    }

    protected Window createWindow() {
        SelectMediaFrame frame = new SelectMediaFrame(context);
        frame.setSelectionDelegate(this);
        GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
        return frame;
    }


}
