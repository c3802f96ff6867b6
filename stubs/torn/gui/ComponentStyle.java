/* Stand-in for torn.gui.ComponentStyle of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Component;

/**
 * A look applied to components as they are created (tool bar buttons, button bar buttons).
 */
public interface ComponentStyle {
    void setupComponent(Component c);
}
