/*
 * Adds back and forward navigation buttons for the object editor's history to a toolbar, and shows
 * or hides them as the "object-editor-history-enabled" preference changes. install builds one
 * listener that lazily creates and then keeps the History, both buttons and a separator. The
 * listener is run once at once to apply the current value and is then registered for that key.
 * When a Disposables is given, the registration is also queued for disposal.
 */
package designer.modules.object;

import designer.editor.BrowseRequestHandler;
import designer.gui.Borders;
import designer.gui.History;
import designer.util.Disposal;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import torn.acl.Selector;
import torn.gui.GUIUtils;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorHistoryFeature {

    public static void install(
        JToolBar toolbar,
        Selector selector,
        BrowseRequestHandler browseRequestHandler,
        Preferences preferencesNode,
        Disposables disposables)
    {

        PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener() {
            JToolBar.Separator separator;
            History history;
            JButton navigationBackwardButton;
            JButton navigationForwardButton;

            public void preferenceChange(PreferenceChangeEvent event) {
                // A missing preference counts as enabled.
                if(preferencesNode.getBoolean("object-editor-history-enabled", true)) {
                    // Created only on the first enable. Disabling later keeps these objects, so
                    // enabling again reuses the same history.
                    if(history == null) {
                        history = History.createHistory(selector, browseRequestHandler);
                        // The maximum item count is read only here, at creation.
                        history.setMaxItems(preferencesNode.getInt("object-editor-history-max-items", 20));

                        // Element 0 drives the backward button and element 1 the forward one.
                        Action[] navigationActions = history.createActions();
                        navigationBackwardButton = GUIUtils.createToolBarButton(navigationActions[0]);
                        navigationForwardButton = GUIUtils.createToolBarButton(navigationActions[1]);

                        separator = new JToolBar.Separator();
                    }
                    // AWT's add removes a component from its current parent first, so repeated
                    // enables move these items to the end instead of duplicating them.
                    toolbar.add(separator);
                    toolbar.add(navigationBackwardButton);
                    toolbar.add(navigationForwardButton);
                    navigationBackwardButton.setBorder(Borders.empty2Pixels);
                    navigationForwardButton.setBorder(Borders.empty2Pixels);

                    toolbar.revalidate();
                    toolbar.repaint();
                }
                else if(history != null) {
                    toolbar.remove(navigationForwardButton);
                    toolbar.remove(navigationBackwardButton);
                    toolbar.remove(separator);
                    toolbar.revalidate();
                    toolbar.repaint();
                }
            }
        };
        // The listener never reads the event, so null is fine. This call applies the stored
        // setting at install time.
        preferenceChangeListener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("object-editor-history-enabled", preferenceChangeListener);
        // Without a Disposables, the listener stays registered for the life of the preferences
        // node.
        if (disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(
                preferencesNode, "object-editor-history-enabled", preferenceChangeListener));
        }
    }
}
