/* Stand-in for torn.gui.form.FormField of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

/** One field of a form, as seen by its get and set methods: the control's own contents. */
public interface FormField {
    Object getContentsImpl();

    void setContentsImpl(Object contents);
}
