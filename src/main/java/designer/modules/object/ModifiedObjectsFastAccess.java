/*
 * Puts a pull-down button on a toolbar that lists the objects the edit context currently reports
 * as modified. The list is backed by ModifiedItems, which reloads from the context on each
 * modification-state change and enables the button only while that list is non-empty.
 * AvailableObjectList draws each key as its object. Pressing an entry in the popup asks the
 * BrowseRequestHandler to browse it as an "object" and then closes the popup. install shows or
 * hides the panel as the "modified-objects-fast-access-enabled" preference changes. It runs once
 * at once, then registers, and queues the registration for disposal when a Disposables is given.
 */
package designer.modules.object;

import designer.editor.BrowseRequestHandler;
import designer.util.Disposal;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import torn.editor.context.EditContext;
import torn.gui.PopupList;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Panel zawierajacy przycisk rozwijajacy liste modyfikowanych obiektow -
 * obiekty znikaja z listy, gdy przestaja byc zmodyfikowane. Przycisk jest
 * nieaktywny, gdy lista jest pusta.
 */
public class ModifiedObjectsFastAccess extends JPanel {

    public ModifiedObjectsFastAccess(EditContext context, BrowseRequestHandler browseRequestHandler) {
        // BoxLayout needs the container it lays out, which only exists once super returns, so the
        // layout is set afterwards.
        super(null);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(createSelectionButton(context, browseRequestHandler));
    }

    /**
     * Tworzy przycisk do rozwijania listy obiektow.
     * W etykiecie jest obrazek plus etykieta tekstowa.
     */
    private Component createSelectionButton(EditContext context, final BrowseRequestHandler browseRequestHandler) {
        final JButton button = new JButton("Zmodyfikowane obiekty", ResourceManager.getIcon("widgets/pull-down.gif"));

        // The ModifiedItems constructor already calls update, so the button's enabled state
        // matches the current modified list from the start.
        final AvailableObjectList list = new AvailableObjectList(new ModifiedItems(context, button));

        button.addActionListener(new ActionListener() {
            PopupList popup;
            public void actionPerformed(ActionEvent e) {
                // The popup and its mouse listener are made once. Without this guard, every click
                // would add another listener that browses and hides.
                if(popup == null) {
                    popup = new PopupList(button, list);
                    list.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                            Object selectedObject = list.getSelectedValue();
                            // Pressing where nothing is selected only closes the popup.
                            if(selectedObject != null) {
                                browseRequestHandler.browse("object", selectedObject);
                            }
                            popup.hide();
                        }
                    });
                }
                // Screen coordinates place the popup directly under the button with left edges
                // aligned. For example, a button at (300, 40) that is 24 high opens it at (300,
                // 64).
                Point p = button.getLocationOnScreen();
                popup.show(p.x, p.y + button.getHeight());
            }
        });
        return button;
    }

    /**
     * Minimum and maximum are pinned to the preferred size, so a layout that honours them cannot
     * stretch or squeeze the panel.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public static void install(
        JToolBar toolbar,
        EditContext context,
        BrowseRequestHandler browseRequestHandler,
        Preferences preferencesNode,
        Disposables disposables)
    {
        // The panel and separator are created on the first enable and kept afterwards. Disabling
        // only detaches them, so the same ModifiedItems model is reused later.
        PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener() {
            ModifiedObjectsFastAccess pane;
            JToolBar.Separator separator;

            public void preferenceChange(PreferenceChangeEvent event) {
                // A missing preference counts as enabled.
                if(preferencesNode.getBoolean("modified-objects-fast-access-enabled", true)) {
                    if(pane == null) {
                        pane = new ModifiedObjectsFastAccess(context, browseRequestHandler);
                        separator = new JToolBar.Separator();
                    }
                    // Re-adding components that are already in the toolbar moves them to its end
                    // rather than duplicating them.
                    toolbar.add(separator);
                    toolbar.add(pane);

                    toolbar.revalidate();
                    toolbar.repaint();
                }
                else if(pane != null) {
                    toolbar.remove(pane);
                    toolbar.remove(separator);
                    toolbar.revalidate();
                    toolbar.repaint();
                }
            }
        };
        // The event is never read, so null simply applies the stored setting now.
        preferenceChangeListener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("modified-objects-fast-access-enabled", preferenceChangeListener);
        if(disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(
                preferencesNode, "modified-objects-fast-access-enabled", preferenceChangeListener));
        }
    }
}
