/*
 * Abstract contract for opening and closing modules and finding the frame that shows one.
 */
package designer.main;

import designer.gui.DesignerFrame;

abstract class GUIEnvironment { 
    public abstract void openModule(Module module, boolean forAllContexts); 
    public abstract void closeModule(Module module); 
    public abstract DesignerFrame getFrameForModule(Module module); 
}
