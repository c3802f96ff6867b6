/*
 * On any change to the module container, drops the manager's module list and both per-module
 * caches, so all of them are reloaded from the database on next use.
 */
package designer.functions;

import torn.bo.event.EntityContainerAdapter;
import torn.bo.event.EntityContainerEvent;

class ModuleContainerListener extends EntityContainerAdapter {

    public void contentsChanged(EntityContainerEvent e) {
        manager.modules = null;
        manager.functionsCache.clear();
        manager.moduleSourceCache.clear();
    }

    private final FunctionManager manager;

    ModuleContainerListener(FunctionManager fm) {
        manager = fm;
    }
}
