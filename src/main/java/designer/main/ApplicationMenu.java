/*
 * Builds the main application toolbar: a centered panel holding a grid of buttons for the
 * connections popup (only in multiple-sites mode), the About action and per-module buttons. A
 * context listener runs once at construction and then on every change of the active context. It
 * swaps the module buttons for the set allowed by the new context kind: jPalio, classic or none.
 * Module buttons are created on first need and cached by module name for reuse.
 */
package designer.main;

import designer.Application;
import designer.Globals;
import designer.db.ContextListener;
import designer.db.DBContext;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Obiekt reprezentuje główną belkę aplikacji. Widok tej kontrolki zależy od
 * trybu, w jakim działa aplikacja, jest też aktualizowany dynamicznie.
 */
class ApplicationMenu extends JPanel {
    /**
     * Screens 800 pixels wide or narrower get tighter borders and button margins; the check is
     * evaluated once, when the class loads.
     */
    private static final boolean
            smallScreen = Toolkit.getDefaultToolkit().getScreenSize().width <= 800;

    private final Action action_manageContexts = new ExtendedAction(
            "Po\u0142\u0105czenia",
            new Property(Action.SHORT_DESCRIPTION, "Po\u0142\u0105czenia"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/plug.gif"))
    ) {
        // The popup is built on the first click and reused afterwards, so the connections listed
        // in it are read from the configuration only once.
        JPopupMenu manageContextsMenu = null;

        public void actionPerformed(ActionEvent e) {
            if (manageContextsMenu == null)
                manageContextsMenu = ContextManager.createMenu();
            // The popup appears just below the connections button; this action is only placed on a
            // button when that button was created in the constructor.
            manageContextsMenu.show(button_manageConnections, 0, button_manageConnections.getHeight());
        }
    };

    JButton button_manageConnections;

    private final Action action_about =
            CommonActions.getAboutAction();

    /**
     * One row, any number of columns, 2-pixel horizontal gap; module buttons are inserted at its
     * front, before the connections and About buttons.
     */
    private final JPanel internalPanel = new JPanel(new GridLayout(1, -1, 2, 0));

    // przyciski modułów, tworzone przy pierwszym włączeniu
    private final HashMap buttonCache = new HashMap();

    public ApplicationMenu() {
        super(new FlowLayout(FlowLayout.CENTER));

        add(internalPanel);

        if ("multiple-sites".equals(Globals.getStringParameter("application.mode")))
            internalPanel.add(button_manageConnections = createButton(action_manageContexts));
        internalPanel.add(createButton(action_about));

        if (smallScreen)
            setBorder(new EmptyBorder(4, 4, 4, 4));
        else
            setBorder(new EmptyBorder(8, 8, 8, 8));

        // Must run after the fixed buttons are added, since module buttons are inserted at index
        // 0, ahead of them.
        installActiveContextHandler();
    }

    private JButton createButton(Action action) {
        JButton button = GUIUtils.createButton(action, true);
        button.setFocusPainted(false);
        button.setRequestFocusEnabled(false);
        if (smallScreen)
            button.setMargin(new Insets(4, 2, 4, 2));
        else
            button.setMargin(new Insets(4, 8, 4, 8));
        return button;
    }

    /**
     * Disabling a module that never had a button does nothing; enabling creates and caches the
     * button once, and later enables reuse it.
     */
    private void setModuleAccessEnabled(String moduleName, boolean enabled) {
        JButton button = (JButton) buttonCache.get(moduleName);
        if (button == null) {
            if (enabled) {
                button = createButton(ModuleManager.openModuleAction(moduleName, true));
                buttonCache.put(moduleName, button);
            } else
                return;
        }
        if (enabled)
            internalPanel.add(button, 0);
        else
            internalPanel.remove(button);
    }

    /**
     * Walks the names backwards because each enabled button goes to index 0; for names A, B the
     * panel ends as A, B, then the fixed buttons.
     */
    private void setModuleAccessEnabled(String[] moduleNames, boolean enabled) {
        for (int i = moduleNames.length - 1; i >= 0; --i)
            setModuleAccessEnabled(moduleNames[i], enabled);
    }

    private void installActiveContextHandler() {
        ContextListener listener = new ContextListener() {
            final String[] jPalioAccesssibleModules = ModuleManager.getJPalioAccessibleModules();
            final String[] classicPalioAccesssibleModules = ModuleManager.getClassicPalioAccessibleModules();
            final String[] alwaysAccesssibleModules =
                    {"PREFERENCES_EDITOR"};
            String mode = null;

            public void contextAdded(DBContext context) {
            }

            public void contextRemoved(DBContext context) {
            }

            public void activeContextChanged(DBContext oldContext, DBContext newContext) {
                String newMode;
                // A null context means no connection, giving mode none, where only the preferences
                // editor is offered.
                newMode = newContext == null ? "none" : newContext.isJPalio() ? "jpalio" : "classic";

                // mode starts null, so the first call removes nothing and only adds the new set.
                if (newMode == mode) return;

                if (mode == "jpalio")
                    setModuleAccessEnabled(jPalioAccesssibleModules, false);
                else if (mode == "classic")
                    setModuleAccessEnabled(classicPalioAccesssibleModules, false);
                else if (mode == "none")
                    setModuleAccessEnabled(alwaysAccesssibleModules, false);

                if (newMode == "jpalio")
                    setModuleAccessEnabled(jPalioAccesssibleModules, true);
                else if (newMode == "classic")
                    setModuleAccessEnabled(classicPalioAccesssibleModules, true);
                else if (newMode == "none")
                    setModuleAccessEnabled(alwaysAccesssibleModules, true);

                mode = newMode;
                // Revalidation and repaint are needed because buttons were added or removed after
                // the panel may already be shown.
                internalPanel.revalidate();
                internalPanel.repaint();
            }
        };
        // Applied once with the current active context so the initial buttons match it before any
        // later change arrives.
        listener.activeContextChanged(null, Application.getActiveContext());
        Application.addContextListener(listener);
    }

    public Dimension getMaximumSize() {
        // Lets the toolbar stretch horizontally in a box layout while keeping its preferred
        // height.
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }
}
