/* Stand-in for torn.acl.model.AsynchronousDataAccess of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.acl.model;

import torn.acl.event.DataTransferListener;

/** A data model whose data is fetched in the background; it tells its state and transfers. */
public interface AsynchronousDataAccess {
    DataAccessState getDataAccessState();

    void addDataTransferListener(DataTransferListener listener);

    void removeDataTransferListener(DataTransferListener listener);
}
