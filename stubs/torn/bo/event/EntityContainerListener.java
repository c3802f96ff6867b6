/* Stand-in for torn.bo.event.EntityContainerListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.EventListener;

/**
 * Told of changes in an entity container. contentsChanged means anything may have changed
 * (reload, rollback).
 */
public interface EntityContainerListener extends EventListener {
    void entitiesAdded(EntityContainerEvent event);

    void entitiesChanged(EntityContainerEvent event);

    void entitiesRemoved(EntityContainerEvent event);

    void entitiesDiscarded(EntityContainerEvent event);

    void contentsChanged(EntityContainerEvent event);
}
