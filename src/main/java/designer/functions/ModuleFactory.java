/*
 * Maps one module entity to a ModuleInfo named by the entity's NAME field, as FunctionManager does
 * when it builds its module list.
 */
package designer.functions;

import torn.bo.Entity;
import torn.util.Function;

class ModuleFactory extends Function {

    public Object invoke(Object arg) {
        String name = (String)((Entity)arg).getField("NAME");
        return new ModuleInfo(manager, name);
    }

    private final FunctionManager manager;

    ModuleFactory(FunctionManager fm, int argumentCount) {
        super(argumentCount);
        manager = fm;
    }
}
