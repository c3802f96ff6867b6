/* Stand-in for torn.prefs.gui.PreferencesNodeEditorFactory of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import torn.prefs.NodeDescription;

/** Makes the page of a node, or null to leave the node to the preferences editor's plain page. */
public interface PreferencesNodeEditorFactory {
    PreferencesNodeEditor createEditor(NodeDescription descriptor);
}
