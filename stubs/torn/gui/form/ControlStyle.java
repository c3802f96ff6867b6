/* Stand-in for torn.gui.form.ControlStyle of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

import java.awt.Component;

/**
 * A look applied to a form control when the form creates it; flags describe the control
 * (for example 0x20 for an uneditable text field).
 */
public interface ControlStyle {
    void setupComponent(Component comp, int flags);
}
