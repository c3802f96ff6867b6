/* Stand-in for torn.bo.event.EntityContainerAdapter of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

/** An EntityContainerListener that ignores every event; subclasses override what they need. */
public abstract class EntityContainerAdapter implements EntityContainerListener {
    public void entitiesAdded(EntityContainerEvent event) {
    }

    public void entitiesChanged(EntityContainerEvent event) {
    }

    public void entitiesRemoved(EntityContainerEvent event) {
    }

    public void entitiesDiscarded(EntityContainerEvent event) {
    }

    public void contentsChanged(EntityContainerEvent event) {
    }
}
