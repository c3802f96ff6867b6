/* Stand-in for torn.util.SimpleImageResourcePool of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Images kept as class loader resources under one folder. The folder is given like
 * "/designer/images"; a name such as "small/save.gif" is then the resource
 * "designer/images/small/save.gif" of the class loader.
 */
public class SimpleImageResourcePool {
    private final ClassLoader classLoader;
    private final String folder;

    public SimpleImageResourcePool(ClassLoader classLoader, String folder) {
        this.classLoader = classLoader;
        while (folder.startsWith("/"))
            folder = folder.substring(1);
        if (folder.length() > 0 && !folder.endsWith("/"))
            folder = folder + "/";
        this.folder = folder;
    }

    /** The icon of that name, or null if this pool has no such resource. */
    public ImageIcon getIcon(String name) {
        URL url = classLoader.getResource(folder + name);
        return url == null ? null : new ImageIcon(url);
    }
}
