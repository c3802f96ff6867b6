/* Stand-in for torn.gui.frame.WindowPopupHandler of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.frame;

import java.awt.Window;

/** Prepares a window each time a WindowPopupProxy is about to show it. */
public interface WindowPopupHandler {
    void prepareWindow(Window window);
}
