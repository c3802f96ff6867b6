/* Stand-in for torn.prefs.PreferenceChangeListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs;

import java.util.EventListener;

/**
 * Told about a changed value of a node, either of any key (registered on the node) or of one key.
 */
public interface PreferenceChangeListener extends EventListener {
    void preferenceChange(PreferenceChangeEvent evt);
}
