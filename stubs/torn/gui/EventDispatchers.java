/* Stand-in for torn.gui.EventDispatchers of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.util.EventDispatcher;

/**
 * EventDispatchers for the Swing listener types, for use with ListenerList.dispatchEvent.
 */
public class EventDispatchers {
    /** Calls the ListDataListener method that fits the type of the ListDataEvent. */
    public static final EventDispatcher listDataEventDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ListDataListener l = (ListDataListener)listener;
            ListDataEvent e = (ListDataEvent)event;
            switch (e.getType()) {
                case ListDataEvent.INTERVAL_ADDED:
                    l.intervalAdded(e);
                    break;
                case ListDataEvent.INTERVAL_REMOVED:
                    l.intervalRemoved(e);
                    break;
                default:
                    l.contentsChanged(e);
            }
        }
    };

    /** Calls ChangeListener.stateChanged with the ChangeEvent. */
    public static final EventDispatcher changeEventDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((javax.swing.event.ChangeListener)listener).stateChanged((javax.swing.event.ChangeEvent)event);
        }
    };
}
