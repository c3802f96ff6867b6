/* Stand-in for torn.bo.event.EntityContainerEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

/**
 * A change in an entity container; the source is the container.
 */
public class EntityContainerEvent extends EventObject {
    private final Collection entities;

    public EntityContainerEvent(Object container, Collection entities) {
        super(container);
        this.entities = entities == null ? Collections.EMPTY_LIST : entities;
    }

    public boolean isInvolved(Object entity) {
        return entities.contains(entity);
    }

    /** The entities added, changed, removed or discarded (empty for contentsChanged). */
    public Collection involvedEntities() {
        return entities;
    }
}
