/* Stand-in for torn.prefs.NodeDescription of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.prefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes one node of a preferences tree: its name, title, typed keys with their defaults and
 * its child nodes. Built by PreferencesExchanger.loadPreferencesMetaData; every Preferences node
 * keeps the description it was created from, so descriptions are compared by identity.
 */
public class NodeDescription {
    private final String name;
    private final String title;
    private final List<NodeDescription> children = new ArrayList<NodeDescription>();
    /** Key name to value class (Boolean, Integer, String or java.awt.Color), in definition order. */
    final Map<String, Class> keyTypes = new LinkedHashMap<String, Class>();
    final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

    NodeDescription(String name, String title) {
        this.name = name;
        this.title = title;
    }

    void addChild(NodeDescription child) {
        children.add(child);
    }

    void addKey(String key, Class type, Object defaultValue) {
        keyTypes.put(key, type);
        defaults.put(key, defaultValue);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List getChildren() {
        return children;
    }

    /** A new standalone tree shaped by this description, holding the default values. */
    public Preferences createPreferences() {
        return new Preferences(this, null);
    }

    public String toString() {
        return title != null ? title : name;
    }
}
