/* Stand-in for the event dispatcher type used by torn.util.ListenerList of the torn library
   (the maker's own, served nowhere), written from the designer's calls. */
package torn.util;

/**
 * Delivers one event to one listener, calling the listener method that fits the event.
 * Passed to ListenerList.dispatchEvent.
 */
public interface EventDispatcher {
    void dispatch(Object listener, Object event);
}
