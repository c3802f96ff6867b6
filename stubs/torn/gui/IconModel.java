/* Stand-in for torn.gui.IconModel of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.Icon;

/** Gives the icon shown for an item (of a tree, for example); null for none. */
public interface IconModel {
    Icon getIconFor(Object item);
}
