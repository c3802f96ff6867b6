/* Stand-in for torn.util.GenericTreeSelectionListener of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.util;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.dynamic.Dynamic;

/** A TreeSelectionListener that calls a method without arguments, by name, on a target object. */
public class GenericTreeSelectionListener implements TreeSelectionListener {
    private final Object target;
    private final String methodName;

    public GenericTreeSelectionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void valueChanged(TreeSelectionEvent e) {
        Dynamic.invoke(target, methodName);
    }
}
