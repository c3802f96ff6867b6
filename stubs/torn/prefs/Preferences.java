/* Stand-in for torn.prefs.Preferences of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One node of an in-memory preferences tree. The tree has exactly the nodes and keys of the
 * NodeDescription it was created from; values start at the described defaults. A changed value
 * is reported to the key's listeners, the node's listeners and the hierarchy listeners of the node
 * and of every node above it.
 */
public class Preferences {
    private static Preferences globalInstance;

    private final NodeDescription description;
    private final Preferences parent;
    final Map<String, Preferences> children = new LinkedHashMap<String, Preferences>();
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private final List<PreferenceChangeListener> listeners = new ArrayList<PreferenceChangeListener>();
    private final Map<String, List<PreferenceChangeListener>> keyListeners = new HashMap<String, List<PreferenceChangeListener>>();
    private final List<HierarchyChangeListener> hierarchyListeners = new ArrayList<HierarchyChangeListener>();

    Preferences(NodeDescription description, Preferences parent) {
        this.description = description;
        this.parent = parent;
        values.putAll(description.defaults);
        for (Object child : description.getChildren()) {
            NodeDescription childDescription = (NodeDescription) child;
            children.put(childDescription.getName(), new Preferences(childDescription, this));
        }
    }

    public static Preferences getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Preferences preferences) {
        globalInstance = preferences;
    }

    /**
     * A path starting with '/' goes from the root of this tree, any other from this node; names
     * are separated by '/'.
     */
    public Preferences node(String path) {
        Preferences node = this;
        if (path.startsWith("/")) {
            while (node.parent != null)
                node = node.parent;
        }
        for (String name : path.split("/")) {
            if (name.length() == 0)
                continue;
            Preferences child = node.children.get(name);
            if (child == null)
                throw new IllegalArgumentException("No such preferences node : " + path + " (from " + absolutePath() + ")");
            node = child;
        }
        return node;
    }

    public NodeDescription getMetaData() {
        return description;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object get(String key, Object def) {
        Object value = values.get(key);
        return value != null ? value : def;
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = values.get(key);
        return value != null ? ((Boolean) value).booleanValue() : def;
    }

    public int getInt(String key, int def) {
        Object value = values.get(key);
        return value != null ? ((Integer) value).intValue() : def;
    }

    /** The key must be described, the value null or of the described type. */
    public void put(String key, Object value) {
        Class type = description.keyTypes.get(key);
        if (type == null)
            throw new IllegalArgumentException("No such preference : " + absolutePath() + " " + key);
        if (value != null && !type.isInstance(value))
            throw new IllegalArgumentException("Preference " + absolutePath() + " " + key + " takes "
                    + type.getName() + ", not " + value.getClass().getName());
        Object old = values.put(key, value);
        if (!Objects.equals(old, value))
            fireChange(key);
    }

    /** Copies every value of the source tree into the nodes and keys of this tree of the same names. */
    public void putTree(Preferences source) {
        for (Map.Entry<String, Object> entry : source.values.entrySet()) {
            if (description.keyTypes.containsKey(entry.getKey()))
                put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Preferences> entry : source.children.entrySet()) {
            Preferences child = children.get(entry.getKey());
            if (child != null)
                child.putTree(entry.getValue());
        }
    }

    public void addPreferenceChangeListener(PreferenceChangeListener l) {
        listeners.add(l);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener l) {
        listeners.remove(l);
    }

    public void addPreferenceChangeListener(String key, PreferenceChangeListener l) {
        List<PreferenceChangeListener> list = keyListeners.get(key);
        if (list == null)
            keyListeners.put(key, list = new ArrayList<PreferenceChangeListener>());
        list.add(l);
    }

    public void removePreferenceChangeListener(String key, PreferenceChangeListener l) {
        List<PreferenceChangeListener> list = keyListeners.get(key);
        if (list != null)
            list.remove(l);
    }

    public void addHierarchyChangeListener(HierarchyChangeListener l) {
        hierarchyListeners.add(l);
    }

    public void removeHierarchyChangeListener(HierarchyChangeListener l) {
        hierarchyListeners.remove(l);
    }

    private void fireChange(String key) {
        PreferenceChangeEvent evt = new PreferenceChangeEvent(this, key);
        List<PreferenceChangeListener> list = keyListeners.get(key);
        if (list != null) {
            for (PreferenceChangeListener l : list.toArray(new PreferenceChangeListener[0]))
                l.preferenceChange(evt);
        }
        for (PreferenceChangeListener l : listeners.toArray(new PreferenceChangeListener[0]))
            l.preferenceChange(evt);
        for (Preferences node = this; node != null; node = node.parent) {
            for (HierarchyChangeListener l : node.hierarchyListeners.toArray(new HierarchyChangeListener[0]))
                l.hierarchyChange(evt);
        }
    }

    String absolutePath() {
        if (parent == null)
            return "/";
        String parentPath = parent.absolutePath();
        return parentPath.equals("/") ? "/" + description.getName() : parentPath + "/" + description.getName();
    }
}
