/* Stand-in for torn.gui.form.FormAdapter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

/** A FormListener doing nothing; subclasses override what they need. */
public class FormAdapter implements FormListener {
    public void fieldAdded(FormEvent event) {
    }

    public void dataChanged(FormEvent event) {
    }
}
