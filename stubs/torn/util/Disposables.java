/* Stand-in for torn.util.Disposables of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.util.ArrayList;

import torn.dynamic.Dynamic;

/**
 * Collects things to dispose together. Anything may be added: a Disposable has its dispose()
 * called, any other object (a frame, for example) has its public dispose() method called by
 * reflection. disposeAll works in reverse order of addition and empties the collection.
 */
public class Disposables {
    private final ArrayList items = new ArrayList();

    public synchronized void add(Object disposable) {
        items.add(disposable);
    }

    public void disposeAll() {
        Object[] toDispose;
        synchronized (this) {
            toDispose = items.toArray();
            items.clear();
        }
        for (int i = toDispose.length - 1; i >= 0; i--) {
            Object o = toDispose[i];
            if (o instanceof Disposable)
                ((Disposable) o).dispose();
            else
                Dynamic.invoke(o, "dispose");
        }
    }
}
