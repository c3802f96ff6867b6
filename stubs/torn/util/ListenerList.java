/* Stand-in for torn.util.ListenerList of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A list of listeners. iterator() and dispatchEvent work on a copy taken at the call, so a
 * listener may add or remove listeners while an event is delivered.
 */
public class ListenerList {
    private final ArrayList listeners = new ArrayList();
    private final boolean unique;

    public ListenerList() {
        this(false);
    }

    /** With unique, adding a listener that is already in the list does nothing. */
    public ListenerList(boolean unique) {
        this.unique = unique;
    }

    public synchronized void add(Object listener) {
        if (unique && listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public synchronized void remove(Object listener) {
        listeners.remove(listener);
    }

    public synchronized Iterator iterator() {
        return Arrays.asList(listeners.toArray()).iterator();
    }

    /** Delivers the event to every listener, in the order they were added. */
    public void dispatchEvent(EventDispatcher dispatcher, Object event) {
        Object[] copy;
        synchronized (this) {
            copy = listeners.toArray();
        }
        for (int i = 0; i < copy.length; i++)
            dispatcher.dispatch(copy[i], event);
    }
}
