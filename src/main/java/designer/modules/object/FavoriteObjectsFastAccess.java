package designer.modules.object;

import designer.editor.BrowseRequestHandler;
import designer.util.Disposal;
import designer.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Panel pozwala na dodawanie/usuwanie obiektow, ktore chcemy miec na podreczna
 * liscie. Zawiera przycisk rozwijajacy liste oraz 2 przyciski - jeden "Dodaj",
 * ktory dodaje aktualnie wybrany obiekt do listy oraz drugi - "Usun", ktory
 * usuwa aktualnie wybrany obiekt z listy. Przycisk "Dodaj" dostepny jest tylko,
 * gdy aktualnie wybrany obiekt nie znajduje sie na liscie. Przycisk "Usun"
 * dostepny jest tylko, gdy aktualnie wybrany obiekt znajduje sie na liscie.
 */
public class FavoriteObjectsFastAccess extends JPanel {

    /**
     * Lista potrzebna do przeslania do PopupListy i przechowania.
     */
    private final DefaultListModel favorites = new DefaultListModel();
    
    /**
     * Tworzy panel zawierajacy przycisk rozwijajacy liste ulubionych obiektow
     * oraz przyciski dodawania i usuwania obiektu z tej listy.
     * @param selector selektor obiektow
     * @param browseRequestHandler obiekt obslugujacy zadania przegladania obiektow
     */
    public FavoriteObjectsFastAccess(Selector selector, BrowseRequestHandler browseRequestHandler) {
        // Each component goes in a separate cell with vertical fill only, so all the buttons share
        // the row height.
        super(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        Component c = createSelectionButton(browseRequestHandler);
        add(c, gbc);

        // rozdzielenie przyciskow
        c = Box.createHorizontalStrut(2);
        add(c, gbc);

        c = createAddButton(selector);
        add(c, gbc);

        // rozdzielenie przyciskow
        c = Box.createHorizontalStrut(2);
        add(c, gbc);

        c = createRemoveButton(selector);
        add(c, gbc);
    }

    /**
     * Tworzy przycisk "Dodaj", etykieta zawiera tylko obrazek. Przycisk
     * dodaje aktualnie wybrany obiekt do listy.
     * Przycisk "Dodaj" dostepny jest tylko wtedy, gdy aktualnie wybrany obiekt
     * nie znajduje sie na liscie.
     */
    private Component createAddButton(final Selector selector) {
        JButton button = new JButton(ResourceManager.getIcon("small/favorite-add.gif"));
        button.setToolTipText("Dodaj do listy ulubionych");
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setRequestFocusEnabled(false);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object item = selector.getSelectedItem();
                // The null and duplicate checks repeat the button's enabled rule, so a click that
                // lands just as the selection changes adds nothing.
                if (item != null && !GUIUtils.contains(favorites, item)) {
                    favorites.addElement(item);
                }
            }
        });

        setupButtonEnabledState(button, selector, true);
        return button;
    }

    /**
     * Dodaje listenery uaktualniajace stan przycisku.
     */
    private void setupButtonEnabledState(final JButton button, final Selector selector, final boolean enableForAddItem) {

        class ButtonUpdater implements ItemSelectionListener, ListDataListener {

            public void selectedItemChanged(ItemSelectionEvent e) {
                update();
            }

            public void intervalAdded(ListDataEvent e) {
                update();
            }

            public void intervalRemoved(ListDataEvent e) {
                update();
            }

            public void contentsChanged(ListDataEvent e) {
                update();
            }

            void update() {
                Object item = selector.getSelectedItem();
                // Add is enabled only when the selected item is absent, and Remove only when it is
                // present; with no selection both are disabled.
                boolean enabled = item != null && GUIUtils.contains(favorites, item) != enableForAddItem;
                button.setEnabled(enabled);
            }
        }

        ButtonUpdater buttonUpdater = new ButtonUpdater();
        // Run once up front so the button starts in the right state before any event arrives.
        buttonUpdater.update();
        // UWAGA, przycisk nie jest automatycznie odrejestrowywany z modelu danych 
        // listy i selektora => nie mozemy dodawac lokalnych listenerow do 
        // listy i selektora - beda trzymane w pamieci !!!
        selector.addItemSelectionListener(buttonUpdater);
        favorites.addListDataListener(buttonUpdater);

        // TODO usunac listenery
    }

    /**
     * Tworzy przycisk "Usun", etykieta zawiera tylko obrazek.
     */
    private Component createRemoveButton(final Selector selector) {
        JButton button = new JButton(ResourceManager.getIcon("small/favorite-remove.gif"));
        button.setToolTipText("Usuń z listy ulubionych");
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object item = selector.getSelectedItem();
                if (item != null && GUIUtils.contains(favorites, item)) {
                    favorites.removeElement(item);
                }
            }
        });
        
        setupButtonEnabledState(button, selector, false);
        return button;
    }

    /**
     * Tworzy przycisk do rozwijania listy obiektow.
     * W etykiecie jest obrazek plus etykieta tekstowa.
     */
    private Component createSelectionButton(final BrowseRequestHandler browseRequestHandler) {
        final JButton button = new JButton("Ulubione obiekty", ResourceManager.getIcon("widgets/pull-down.gif"));

        // The pull-down button is disabled while the favorites list is empty.
        Utils.enableWhenNotEmpty(favorites, button);

        final AvailableObjectList list = new AvailableObjectList(favorites);

        button.addActionListener(new ActionListener() {
            PopupList popup;
            public void actionPerformed(ActionEvent e) {
                // The popup and its mouse handler are created on the first click only, so the
                // handler is never added to the list twice.
                if(popup == null) {
                    popup = new PopupList(button, list);
                    list.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                            Object selectedObject = list.getSelectedValue();
                            if(selectedObject != null) {
                                // A press on a key opens that object; a press on empty space just
                                // closes the popup.
                                browseRequestHandler.browse("object", selectedObject);
                            }
                            popup.hide();
                        }
                    });
                }
                // The popup opens just below the button, in screen coordinates.
                Point p = button.getLocationOnScreen();
                popup.show(p.x, p.y + button.getHeight());
            }
        });
        return button;
    }
    
    /**
     * Minimum and maximum are pinned to the preferred size, so the toolbar neither stretches nor
     * squeezes the panel.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Adds or removes the favorites panel according to the "favorite-objects-fast-access-enabled"
     * preference; a null disposables leaves the listener registered permanently.
     */
    public static void install(
        JToolBar toolbar,
        Selector selector,
        BrowseRequestHandler browseRequestHandler,
        Preferences preferencesNode,
        Disposables disposables)
    {
        PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener() {
            JToolBar.Separator separator;
            FavoriteObjectsFastAccess pane;

            public void preferenceChange(PreferenceChangeEvent event) {
                if(preferencesNode.getBoolean("favorite-objects-fast-access-enabled", true)) {
                    // The pane is kept after a disable, so the favorites list survives toggling
                    // the preference.
                    if(pane == null) {
                        pane = new FavoriteObjectsFastAccess(selector, browseRequestHandler);
                        separator = new JToolBar.Separator();
                    }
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
        // A null event applies the current preference straight away.
        preferenceChangeListener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("favorite-objects-fast-access-enabled", preferenceChangeListener);
        if(disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(
                preferencesNode, "favorite-objects-fast-access-enabled", preferenceChangeListener));
        }
    }
}
