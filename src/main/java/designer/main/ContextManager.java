/*
 * Builds the connections popup with one item per connection spec, taken from the
 * database.connection_spec parameter split on '|'. Each item has its own handler that reacts to
 * clicks and also listens to context events. The handler switches the item's icon between plugged
 * and unplugged and adds or removes a matching disconnect item at the end of the popup. A
 * separator precedes the disconnect items while at least one context is available.
 */
package designer.main;

import designer.Application;
import designer.DesignerUIManager;
import designer.Globals;
import designer.db.ContextListener;
import designer.db.DBContext;
import designer.util.ConnectionInfo;
import designer.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import torn.util.ResourceManager;
import torn.util.TextUtils;

public class ContextManager {
    private static final Icon
            icon_on = ResourceManager.getIcon("small/plug.gif"),
            icon_off = ResourceManager.getIcon("small/unplug.gif"),
            icon_delete = ResourceManager.getIcon("small/delete.gif");

    private static JMenuItem createAddContextMenu(final JPopupMenu menu, final ConnectionInfo connectionInfo) {
        JMenuItem item = new JMenuItem(connectionInfo.getName());
        item.setIcon(icon_off);
        class Handler implements ContextListener, ActionListener {
            /**
             * Holds the last state seen, so update acts only when availability of this connection
             * changes.
             */
            boolean isOn = false;
            JMenuItem closeItem;

            public Handler() {
                super();
            }

            public void actionPerformed(ActionEvent e) {
                // Clicking a connected entry makes it the active context; clicking a disconnected
                // one starts a logon with its connection info.
                if (isOn)
                    Application.setActiveContext(Application.getAvailableContextByName(connectionInfo.getName()));
                else {
                    Application.startLogon(connectionInfo, false);
                }
            }

            public void contextAdded(DBContext context) {update();}

            public void contextRemoved(DBContext context) {update();}

            public void activeContextChanged(DBContext a, DBContext b) {update();}

            void update() {
                boolean isOn = Application.getAvailableContextByName(connectionInfo.getName()) != null;
                if (isOn == this.isOn) return;
                if (this.isOn = isOn) {
                    if (closeItem == null) {
                        // The disconnect item is created once and re-added on each reconnect.
                        closeItem = new JMenuItem("Roz\u0142\u0105cz " + connectionInfo.getName(), icon_delete);
                        closeItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                if (Messages.confirm(null, "Na pewno roz\u0142\u0105czy\u0107 " + connectionInfo.getName() + " ? "))
                                    Application.getAvailableContextByName(connectionInfo.getName()).getSession().close();
                            }
                        });
                    }
                    item.setIcon(icon_on);
                    // The separator is added when the first context appears: with specs A and B,
                    // connecting A adds the separator, then Rozłącz A; connecting B adds only its
                    // item.
                    if (Application.getAvailableContexts().length == 1)
                        menu.addSeparator();
                    menu.add(closeItem);
                } else {
                    item.setIcon(icon_off);
                    // Disconnect items are removed first, so once no context remains the last
                    // component is the separator.
                    menu.remove(closeItem);
                    // po odłączeniu ostatniego kontekstu usuwa separator
                    if (Application.getAvailableContexts().length == 0)
                        menu.remove(menu.getComponentCount() - 1);
                }
            }
        }
        Handler handler = new Handler();
        item.addActionListener(handler);
        // Registering makes the item follow connections opened or closed elsewhere, not only
        // through this menu.
        Application.addContextListener(handler);
        return item;
    }

        public static JPopupMenu createMenu() {
            String[] specs=TextUtils.split(Globals.getStringParameter("database.connection_spec"),'|');
            JPopupMenu menu=new JPopupMenu();
            for(int i=0;i<specs.length;++i)
                menu.add(createAddContextMenu(menu,new ConnectionInfo(specs[i])));
            // Hooks the popup to look-and-feel changes, since it is kept and reused rather than
            // rebuilt.
            DesignerUIManager.installLookAndFeelHandler(menu,null);
            return menu;
        }
}
