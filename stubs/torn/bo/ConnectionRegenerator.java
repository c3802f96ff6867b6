/* Stand-in for torn.bo.ConnectionRegenerator of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo;

import java.sql.Connection;

/**
 * Makes a new connection after the old one was lost; null means reconnecting failed.
 */
public interface ConnectionRegenerator {
    Connection regenerateConnection(Connection obsoleteConnection);
}
