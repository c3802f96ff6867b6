/*
 * Lets the user pick a function in a SelectFunctionFrame and inserts a call to it into the target
 * editor. toString turns the chosen FunctionInfo into text of the form $module.function(params).
 * createWindow builds the frame with this object as its selection delegate. browseFunction opens
 * the frame with a named function already selected.
 */
package designer.parts;

import designer.db.DBContext;
import designer.functions.FunctionInfo;
import designer.functions.FunctionManager;
import designer.util.Messages;

import java.awt.Window;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.SwingConstants;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class FunctionParts extends PartInsertionModule {
    
    public FunctionParts(DBContext context, TextInsertable targetEditor) {
        super(context, targetEditor);
        
        putValue(Action.NAME, "&Funkcj\u0119");
        putValue(Action.SHORT_DESCRIPTION, "Wstaw funkcj\u0119");
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/function.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/function.gif"));
    }


    /**
     * For example, module "text", function "trim" and parameters [s, n] give "$text.trim(s, n)".
     */
    protected String toString(Object object) {
        FunctionInfo function = (FunctionInfo) object;
        StringBuffer buffer = new StringBuffer(100);
        
        buffer.append("$");
        buffer.append(function.getModule().getName());
        buffer.append(".");
        buffer.append(function.getName());
        buffer.append("(");

        // The flag is true once the first parameter has been written; a
        // separator precedes every later one. No parameters give "()".
        boolean parameterWritten = false;
        for (Iterator iter = function.getParameterNames().iterator(); iter.hasNext();) {
            if (parameterWritten) {
                buffer.append(", ");
            } else {
                parameterWritten = true;
            }
            buffer.append(iter.next());
        }
        buffer.append(")");
        return buffer.toString();
    }


    /**
     * The frame reports a chosen function back to this object, which passes it through toString
     * into the editor.
     */
    protected Window createWindow() {
        SelectFunctionFrame frame = new SelectFunctionFrame(context);
        frame.setSelectionDelegate(this);
        GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
        return frame;
    }


    /**
     * Pokazuje okno i zaznacza w nim funkcję o podanej nazwie.
     */
    public void browseFunction(String functionName) {
        // An unknown name only shows an info message. Otherwise showWindow creates the frame if
        // needed, so the inherited window field is set and the cast to SelectFunctionFrame holds.
        FunctionManager manager = FunctionManager.getFunctionManager(context);
        FunctionInfo function = manager.getFunctionInfo(functionName);

        if (function == null) {
            Messages.showInfoMessage(null, "Nie znalaz\u0142em funkcji : "+functionName);
        } else {
            showWindow();
            ((SelectFunctionFrame) window).setSelectedFunction(function);
        }
    }
    
    
}
