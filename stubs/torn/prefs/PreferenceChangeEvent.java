/* Stand-in for torn.prefs.PreferenceChangeEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs;

import java.util.EventObject;

/**
 * A value of a node has changed; the source is the node (a Preferences), the key names the value.
 */
public class PreferenceChangeEvent extends EventObject {
    private final String key;

    public PreferenceChangeEvent(Preferences node, String key) {
        super(node);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
