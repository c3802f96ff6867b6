/*
 * Listens to the module container and tells the function tree model that its whole structure
 * changed, so views reload modules and functions from the manager.
 */
package designer.functions;

import torn.bo.event.EntityContainerAdapter;
import torn.bo.event.EntityContainerEvent;

class FunctionTreeRefresher extends EntityContainerAdapter {

    public void contentsChanged(EntityContainerEvent e) {
        treeModel.fireStructureChanged();
    }

    private final FunctionManager.FunctionTreeModel treeModel;

    FunctionTreeRefresher(FunctionManager.FunctionTreeModel model) {
        treeModel = model;
    }
}
