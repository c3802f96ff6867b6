/* Stand-in for torn.prefs.gui.PreferencesNodeEditor of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.awt.Component;

import torn.prefs.Preferences;
import torn.util.ValidationException;

/**
 * The page editing one preferences node. A preferences editor starts it on its own working copy
 * of the node; the page writes the user's changes into that copy.
 */
public interface PreferencesNodeEditor {
    Component getPane();

    /** Shows the values of the node and writes later changes into it. */
    void startEditing(Preferences prefs);

    /** Checks the input before the copy is applied; the message tells the user what is wrong. */
    void stopEditing() throws ValidationException;

    /** The copy was set back to the stored values: shows them again. */
    void cancelEditing();
}
