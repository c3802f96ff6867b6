/* Stand-in for torn.bo.ReferentialIntegrityException of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo;

import java.sql.SQLException;

/**
 * A commit failed on a foreign key: a deleted row is still referred to, or a referred row is
 * missing.
 */
public class ReferentialIntegrityException extends DBException {
    public ReferentialIntegrityException(SQLException nested) {
        super(nested);
    }
}
