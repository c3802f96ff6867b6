/* Stand-in for torn.util.GenericActionListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.Dynamic;

/**
 * An ActionListener that calls a method without arguments, by name, on a target object. The
 * method may be non-public (e.g. a protected ok() of a frame).
 */
public class GenericActionListener implements ActionListener {
    private final Object target;
    private final String methodName;

    public GenericActionListener(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void actionPerformed(ActionEvent e) {
        Dynamic.invoke(target, methodName);
    }
}
