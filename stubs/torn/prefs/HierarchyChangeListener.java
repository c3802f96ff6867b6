/* Stand-in for torn.prefs.HierarchyChangeListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs;

import java.util.EventListener;

/**
 * Told about every changed value in the node it is registered on or in any node below it; the
 * event's source is the node whose value changed.
 */
public interface HierarchyChangeListener extends EventListener {
    void hierarchyChange(PreferenceChangeEvent evt);
}
