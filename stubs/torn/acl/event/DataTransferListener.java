/* Stand-in for torn.acl.event.DataTransferListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.event;

import java.util.EventListener;

/** Told when a background data transfer of an AsynchronousDataAccess starts, ends or fails. */
public interface DataTransferListener extends EventListener {
    void transferStarted(DataTransferEvent e);

    void transferDone(DataTransferEvent e);

    void transferError(DataTransferEvent e);
}
