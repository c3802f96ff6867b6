/*
 * Supplies IconModel objects for item views: either one fixed icon for every item, or an icon
 * chosen by the id of the item's entity container, looked up in a static map filled at class load.
 * Static initializers run in textual order, so the map is complete before the generic model can be
 * used.
 */
package designer.gui;

import java.util.HashMap;

import javax.swing.Icon;

import torn.bo.Entity;
import torn.gui.IconModel;
import torn.util.ResourceManager;

public class Icons
{
    /**
     * The key is the container id that getGenericIconModel looks up. An unlisted id gives a null
     * icon.
     */
    private static final HashMap  icons = new HashMap (17);
 
    static
    {
        icons.put("OBJECT_TYPES",ResourceManager.getIcon("small/folder.gif"));
        icons.put("PAGE_TYPES",  ResourceManager.getIcon("small/folder.gif"));
        icons.put("SOURCE_TYPES",ResourceManager.getIcon("small/folder.gif"));
        icons.put("MEDIA_TYPES", ResourceManager.getIcon("small/folder.gif"));
        icons.put("TREE_TYPES",  ResourceManager.getIcon("small/folder.gif"));
        icons.put("OBJECTS",     ResourceManager.getIcon("small/document.gif"));
    
        icons.put("ROLES",       ResourceManager.getIcon("small/users.gif"));
    }

    private static IconModel genericIconModel;

    /**
     * The item is ignored, so every item, including null, gets the same icon.
     */
    public static IconModel createSimpleIconModel (final Icon icon)
    {
        return new IconModel()
        {
            public Icon getIconFor (Object item)
            {
                return icon;
            }
        };
    }
    
    public static IconModel getGenericIconModel ()
    {
        return genericIconModel;
    }
    
    static
    {
        genericIconModel=new IconModel()
        {
            public Icon getIconFor (Object item)
            {
                // The item must be an Entity, or the cast fails; an entity whose container id is
                // "ROLES" gets users.gif.
                Object id=((Entity)item).getContainer().getId();
                return (Icon)icons.get(id);
            }
        };
    }
}
