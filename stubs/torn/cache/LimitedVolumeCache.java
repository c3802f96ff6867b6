/* Stand-in for torn.cache.LimitedVolumeCache of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.cache;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values together take at most a given volume, the size of each value being told
 * by a SizeDeterminer. When a put goes over the volume, the least recently used entries are
 * dropped until it fits again (a value larger than the whole volume is not kept, and nothing else is dropped for it).
 * Thread-safe.
 */
public class LimitedVolumeCache extends AbstractMap {
    private final int volume;
    private final SizeDeterminer sizeDeterminer;
    private final LinkedHashMap entries = new LinkedHashMap(16, 0.75f, true);
    private long usedVolume = 0;

    public LimitedVolumeCache(int volume, SizeDeterminer sizeDeterminer) {
        this.volume = volume;
        this.sizeDeterminer = sizeDeterminer;
    }

    public synchronized Object get(Object key) {
        return entries.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public synchronized Object put(Object key, Object value) {
        Object old = remove(key);
        int size = sizeDeterminer.getSize(value);
        if (size > volume)
            return old;
        entries.put(key, value);
        usedVolume += size;
        for (Iterator it = entries.entrySet().iterator(); usedVolume > volume && it.hasNext();) {
            Map.Entry eldest = (Map.Entry) it.next();
            usedVolume -= sizeDeterminer.getSize(eldest.getValue());
            it.remove();
        }
        return old;
    }

    public synchronized Object remove(Object key) {
        if (!entries.containsKey(key))
            return null;
        Object old = entries.remove(key);
        usedVolume -= sizeDeterminer.getSize(old);
        return old;
    }

    public synchronized void clear() {
        entries.clear();
        usedVolume = 0;
    }

    public synchronized int size() {
        return entries.size();
    }

    /** A copy of the entries taken now (changes to it do not reach the cache). */
    public synchronized Set entrySet() {
        return Collections.unmodifiableSet(new LinkedHashMap(entries).entrySet());
    }
}
