/* Stand-in for torn.gui.AbstractControl of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import javax.swing.event.ChangeListener;

/** A control seen as one value: read, set, and told to the listeners when the user changes it. */
public interface AbstractControl {
    Object getValue();

    void setValue(Object value);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
