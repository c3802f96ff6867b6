/* Stand-in for torn.gui.frame.WindowPopupProxy of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.frame;

import java.awt.Window;

/** Hands out a window made on demand (see WindowPopupManager). */
public interface WindowPopupProxy {
    /** The window to show next, made if need be. */
    Window getWindow();

    /** Shows the window (prepared by the proxy's handler, if any) and brings it to the front. */
    void popupWindow();
}
