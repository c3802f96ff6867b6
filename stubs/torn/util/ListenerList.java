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

    // Listeners kept with a listener type: dispatchEvent with a type reaches only those.
    private final ArrayList typed = new ArrayList();

    public synchronized void add(Object listener, Class type) {
        typed.add(new Object[] {listener, type});
    }

    public synchronized void remove(Object listener, Class type) {
        for (int i = 0; i < typed.size(); i++) {
            Object[] entry = (Object[]) typed.get(i);
            if (entry[0] == listener && entry[1] == type) {
                typed.remove(i);
                return;
            }
        }
    }

    /** Delivers the event to every listener added with that type, in the order they were added. */
    public void dispatchEvent(EventDispatcher dispatcher, Class type, Object event) {
        ArrayList copy = new ArrayList();
        synchronized (this) {
            for (int i = 0; i < typed.size(); i++)
                if (((Object[]) typed.get(i))[1] == type)
                    copy.add(((Object[]) typed.get(i))[0]);
        }
        for (int i = 0; i < copy.size(); i++)
            dispatcher.dispatch(copy.get(i), event);
    }
}
