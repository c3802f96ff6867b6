/* Stand-in for torn.gui.frame.WindowPopupManager of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.frame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;

import torn.dynamic.Factory;
import torn.dynamic.Invocation;

/**
 * Windows made on demand and reused. A named pool holds the windows made by its factory; a
 * window of the pool that is not showing is handed out again, otherwise a new one is made, so
 * several windows of a pool can be shown at once.
 */
public class WindowPopupManager {
    private static final HashMap pools = new HashMap();

    private static class Pool {
        final Factory factory;
        final ArrayList windows = new ArrayList();

        Pool(Factory factory) {
            this.factory = factory;
        }
    }

    public static synchronized void registerWindowPool(String name, Factory factory) {
        pools.put(name, new Pool(factory));
    }

    /** Forgets the pool and disposes its windows. */
    public static void unregisterWindowPool(String name) {
        Pool pool;
        synchronized (WindowPopupManager.class) {
            pool = (Pool)pools.remove(name);
        }
        for (int i = 0; pool != null && i < pool.windows.size(); i++)
            ((Window)pool.windows.get(i)).dispose();
    }

    static synchronized Window poolWindow(String name) {
        Pool pool = (Pool)pools.get(name);
        if (pool == null)
            throw new IllegalArgumentException("No window pool " + name);
        for (int i = 0; i < pool.windows.size(); i++) {
            Window w = (Window)pool.windows.get(i);
            if (!w.isShowing())
                return w;
        }
        Window w = (Window)pool.factory.createObject();
        pool.windows.add(w);
        return w;
    }

    /** A proxy handing out the windows of the named pool, prepared by the handler (may be null). */
    public static WindowPopupProxy poolWindows(final String poolName, final WindowPopupHandler handler) {
        return new Proxy(handler) {
            public Window getWindow() {
                return poolWindow(poolName);
            }
        };
    }

    /** A proxy making one window with the factory when first asked for, and always handing it out. */
    public static WindowPopupProxy reuseOneWindow(final Factory factory) {
        return new Proxy(null) {
            Window window;

            public Window getWindow() {
                if (window == null)
                    window = (Window)factory.createObject();
                return window;
            }
        };
    }

    /** An invocation showing the window of the factory, made at the first call and then reused. */
    public static Invocation invocation_createSingleWindow(Factory factory) {
        final WindowPopupProxy proxy = reuseOneWindow(factory);
        return new Invocation() {
            public Object invoke(Object[] args) {
                proxy.popupWindow();
                return proxy.getWindow();
            }
        };
    }

    abstract static class Proxy implements WindowPopupProxy {
        private final WindowPopupHandler handler;

        Proxy(WindowPopupHandler handler) {
            this.handler = handler;
        }

        public void popupWindow() {
            Window window = getWindow();
            if (handler != null)
                handler.prepareWindow(window);
            window.setVisible(true);
            window.toFront();
        }
    }
}
