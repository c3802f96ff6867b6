/* Stand-in for torn.gui.form.FormListener of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

import java.util.EventListener;

/** Hears of the fields added to a form and of the changes of their data. */
public interface FormListener extends EventListener {
    void fieldAdded(FormEvent event);

    void dataChanged(FormEvent event);
}
