/* Stand-in for torn.gui.input.InputElement of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.input;

import java.awt.Component;

/**
 * A control that asks the user for one value in an InputDialog.
 */
public interface InputElement {
    Component getComponent();

    Object getValue();

    void setValue(Object value);

    /** Gives the control the keyboard focus. */
    void focus();
}
