/* Stand-in for torn.util.ResourceManager of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Global access to icons by name. Names are looked up in the registered pools, in the order the
 * pools were added; a found icon is kept, so each name is loaded once. A name that no pool
 * knows gives null.
 */
public class ResourceManager {
    private static final ArrayList pools = new ArrayList();
    private static final HashMap icons = new HashMap();

    public static synchronized void addResourcePool(SimpleImageResourcePool pool) {
        pools.add(pool);
    }

    public static synchronized ImageIcon getIcon(String name) {
        ImageIcon icon = (ImageIcon) icons.get(name);
        if (icon != null)
            return icon;
        for (int i = 0; i < pools.size() && icon == null; i++)
            icon = ((SimpleImageResourcePool) pools.get(i)).getIcon(name);
        if (icon != null)
            icons.put(name, icon);
        return icon;
    }
}
