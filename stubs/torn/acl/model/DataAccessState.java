/* Stand-in for torn.acl.model.DataAccessState of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.acl.model;

/** State of a data model whose data is fetched in the background. */
public enum DataAccessState {
    /** The data can be read. */
    READY,
    /** A fetch is running; reads give placeholders. */
    WAITING,
    /** The last fetch failed. */
    ERROR
}
