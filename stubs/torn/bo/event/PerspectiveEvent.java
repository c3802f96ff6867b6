/* Stand-in for torn.bo.event.PerspectiveEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.EventObject;

/** A change of the entities of a perspective; the source is the perspective. */
public class PerspectiveEvent extends EventObject {
    public PerspectiveEvent(Object perspective) {
        super(perspective);
    }
}
