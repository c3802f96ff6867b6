/* Stand-in for torn.bo.event.PerspectiveListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

import java.util.EventListener;

/** Told of changes of the entities of a perspective; contentsChanged means anything may have changed. */
public interface PerspectiveListener extends EventListener {
    void entitiesAdded(PerspectiveEvent event);

    void entitiesRemoved(PerspectiveEvent event);

    void entitiesChanged(PerspectiveEvent event);

    void contentsChanged(PerspectiveEvent event);
}
