/* Stand-in for torn.dynamic.LazyValue of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.dynamic;

/** A value made by its factory when first asked for, then kept. */
public class LazyValue {
    private final Factory factory;
    private Object value;
    private boolean made;

    public LazyValue(Factory factory) {
        this.factory = factory;
    }

    public synchronized Object get() {
        if (!made) {
            value = factory.createObject();
            made = true;
        }
        return value;
    }
}
