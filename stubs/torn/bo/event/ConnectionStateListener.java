/* Stand-in for torn.bo.event.ConnectionStateListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.EventListener;

public interface ConnectionStateListener extends EventListener {
    void connectionActivated(ConnectionStateEvent e);

    void connectionLost(ConnectionStateEvent e);

    void reconnectingStarted(ConnectionStateEvent e);

    void reconnectingFailed(ConnectionStateEvent e);
}
