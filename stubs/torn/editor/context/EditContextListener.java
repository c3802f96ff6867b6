/* Stand-in for torn.editor.context.EditContextListener of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.context;

import java.util.EventListener;

/** Hears what happens to the items of an edit context. */
public interface EditContextListener extends EventListener {
    void allChangesRevoked(EditContextEvent e);

    void allChangesSaved(EditContextEvent e);

    void allItemsReloaded(EditContextEvent e);

    void changesRevoked(EditContextEvent e);

    void changesSaved(EditContextEvent e);

    void itemDeleted(EditContextEvent e);

    void itemReloaded(EditContextEvent e);

    void itemModified(EditContextEvent e);
}
