/* Stand-in for torn.bo.event.ConnectionStateEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.EventObject;

/**
 * A change of a database module's connection state; the source is the module.
 */
public class ConnectionStateEvent extends EventObject {
    public ConnectionStateEvent(Object module) {
        super(module);
    }
}
