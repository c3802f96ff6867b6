/* Stand-in for torn.delegate.SelectionDelegate of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.delegate;

/** Receives the object the user chose (in a selection window, for example). */
public interface SelectionDelegate {
    void objectSelected(Object object);
}
