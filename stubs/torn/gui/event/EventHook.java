/* Stand-in for torn.gui.event.EventHook of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.event;

import java.awt.AWTEvent;

/**
 * Sees every event of the hooked event queue. Returning false drops the event.
 */
public interface EventHook {
    /** Called before an event is dispatched. */
    boolean eventDispatched(AWTEvent event);

    /** Called when an event is posted to the queue. */
    boolean eventPosted(AWTEvent event);
}
