/* Stand-in for torn.gui.form.FlowFormLayout of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.form;

import java.awt.FlowLayout;

/** A form layout putting each label and its control one after another in a left-aligned row. */
public class FlowFormLayout extends FlowLayout {
    public FlowFormLayout() {
        super(FlowLayout.LEFT, 6, 4);
    }
}
