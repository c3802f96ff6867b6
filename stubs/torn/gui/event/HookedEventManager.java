/* Stand-in for torn.gui.event.HookedEventManager of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.event;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replaces the system event queue with one that passes every event through the registered
 * EventHooks and hands throwables escaping from dispatching to the exception hooks, instead of
 * letting the event dispatch thread print them.
 */
public class HookedEventManager {
    private static final CopyOnWriteArrayList eventHooks = new CopyOnWriteArrayList();
    private static volatile ExceptionHook unhandledExceptionHook;
    private static volatile ExceptionHook errorHook;
    private static HookedEventQueue eventQueue;

    /**
     * Pushes the hooked queue on top of the system event queue; later calls do nothing.
     */
    public static synchronized void install() {
        if (eventQueue == null) {
            eventQueue = new HookedEventQueue();
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
        }
    }

    /**
     * The hooked queue once installed, the system event queue before that.
     */
    public static synchronized EventQueue getEventQueue() {
        return eventQueue != null ? eventQueue : Toolkit.getDefaultToolkit().getSystemEventQueue();
    }

    public static void registerEventHook(EventHook hook) {
        eventHooks.add(hook);
    }

    /** Hook for exceptions escaping from event dispatching. */
    public static void setUnhandledExceptionHook(ExceptionHook hook) {
        unhandledExceptionHook = hook;
    }

    /** Hook for errors (java.lang.Error) escaping from event dispatching. */
    public static void setErrorHook(ExceptionHook hook) {
        errorHook = hook;
    }

    static final class HookedEventQueue extends EventQueue {
        public void postEvent(AWTEvent event) {
            for (Iterator it = eventHooks.iterator(); it.hasNext();)
                if (!((EventHook)it.next()).eventPosted(event))
                    return;
            super.postEvent(event);
        }

        protected void dispatchEvent(AWTEvent event) {
            for (Iterator it = eventHooks.iterator(); it.hasNext();)
                if (!((EventHook)it.next()).eventDispatched(event))
                    return;
            try {
                super.dispatchEvent(event);
            } catch (ThreadDeath t) {
                throw t;
            } catch (Error t) {
                ExceptionHook hook = errorHook;
                if (hook == null)
                    throw t;
                hook.unhandledException(t);
            } catch (RuntimeException t) {
                ExceptionHook hook = unhandledExceptionHook;
                if (hook == null)
                    throw t;
                hook.unhandledException(t);
            }
        }
    }
}
