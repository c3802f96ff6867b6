/* Stand-in for torn.acl.util.DataAccessUtilities of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.util;

import torn.acl.event.DataTransferEvent;
import torn.acl.event.DataTransferListener;
import torn.acl.model.AsynchronousDataAccess;
import torn.acl.model.DataAccessState;

/** Helpers for data models fetched in the background. */
public class DataAccessUtilities {
    /**
     * Runs whenReady at once when the data can be read; otherwise runs afterTransfer once the
     * running fetch has ended (not when it fails).
     */
    public static void invokeWhenReady(final AsynchronousDataAccess access, Runnable whenReady,
                                       final Runnable afterTransfer) {
        if (access.getDataAccessState() == DataAccessState.READY) {
            whenReady.run();
            return;
        }
        access.addDataTransferListener(new DataTransferListener() {
            public void transferStarted(DataTransferEvent e) {
            }

            public void transferDone(DataTransferEvent e) {
                access.removeDataTransferListener(this);
                afterTransfer.run();
            }

            public void transferError(DataTransferEvent e) {
                access.removeDataTransferListener(this);
            }
        });
    }
}
