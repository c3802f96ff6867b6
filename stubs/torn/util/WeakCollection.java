/* Stand-in for torn.util.WeakCollection of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that holds its elements weakly, in the given backing collection (as
 * WeakReferences). An element nobody else references drops out by itself. iterator() goes over
 * a copy of the elements still alive.
 */
public class WeakCollection {
    private final Collection references;

    public WeakCollection(Collection backing) {
        this.references = backing;
    }

    public synchronized void add(Object element) {
        references.add(new WeakReference(element));
    }

    public synchronized void remove(Object element) {
        for (Iterator it = references.iterator(); it.hasNext();) {
            Object alive = ((WeakReference) it.next()).get();
            if (alive == null || alive == element)
                it.remove();
        }
    }

    public synchronized Iterator iterator() {
        ArrayList alive = new ArrayList();
        for (Iterator it = references.iterator(); it.hasNext();) {
            Object element = ((WeakReference) it.next()).get();
            if (element == null)
                it.remove();
            else
                alive.add(element);
        }
        return alive.iterator();
    }
}
