/* Stand-in for torn.gui.GenericAction of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.event.ActionEvent;

import torn.dynamic.Invocation;
import torn.util.Property;

/**
 * An ExtendedAction that performs a prepared Invocation (for example a MethodInvocation of
 * "close" on a frame), called without arguments.
 */
public class GenericAction extends ExtendedAction {
    private final Invocation invocation;

    public GenericAction(String name, Invocation invocation) {
        super(name);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property property, Invocation invocation) {
        super(name, property);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property property1, Property property2, Invocation invocation) {
        super(name, property1, property2);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property property1, Property property2, Property property3, Invocation invocation) {
        super(name, property1, property2, property3);
        this.invocation = invocation;
    }

    public void actionPerformed(ActionEvent e) {
        invocation.invoke(new Object[0]);
    }
}
