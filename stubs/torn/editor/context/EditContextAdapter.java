/* Stand-in for torn.editor.context.EditContextAdapter of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.context;

/** An EditContextListener doing nothing; subclasses override what they hear. */
public abstract class EditContextAdapter implements EditContextListener {
    public void allChangesRevoked(EditContextEvent e) {
    }

    public void allChangesSaved(EditContextEvent e) {
    }

    public void allItemsReloaded(EditContextEvent e) {
    }

    public void changesRevoked(EditContextEvent e) {
    }

    public void changesSaved(EditContextEvent e) {
    }

    public void itemDeleted(EditContextEvent e) {
    }

    public void itemReloaded(EditContextEvent e) {
    }

    public void itemModified(EditContextEvent e) {
    }
}
