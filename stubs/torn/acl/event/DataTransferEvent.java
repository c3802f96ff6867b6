/* Stand-in for torn.acl.event.DataTransferEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.event;

import java.util.EventObject;

import torn.util.EventDispatcher;

/**
 * A background data transfer of the source ended (TRANSFER_DONE = 0), started
 * (TRANSFER_STARTED = 1) or failed (TRANSFER_ERROR = 2).
 */
public class DataTransferEvent extends EventObject {
    public static final int TRANSFER_DONE = 0;
    public static final int TRANSFER_STARTED = 1;
    public static final int TRANSFER_ERROR = 2;

    /** Delivers a DataTransferEvent to a DataTransferListener, by the event's type. */
    public static final EventDispatcher DISPATCHER = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            DataTransferListener l = (DataTransferListener) listener;
            DataTransferEvent e = (DataTransferEvent) event;
            switch (e.getType()) {
                case TRANSFER_STARTED:
                    l.transferStarted(e);
                    break;
                case TRANSFER_ERROR:
                    l.transferError(e);
                    break;
                default:
                    l.transferDone(e);
            }
        }
    };

    private final int type;

    public DataTransferEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
