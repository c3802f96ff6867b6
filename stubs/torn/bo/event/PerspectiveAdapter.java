/* Stand-in for torn.bo.event.PerspectiveAdapter of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.bo.event;

/** A PerspectiveListener doing nothing; subclasses override what they need. */
public class PerspectiveAdapter implements PerspectiveListener {
    public void entitiesAdded(PerspectiveEvent event) {
    }

    public void entitiesRemoved(PerspectiveEvent event) {
    }

    public void entitiesChanged(PerspectiveEvent event) {
    }

    public void contentsChanged(PerspectiveEvent event) {
    }
}
