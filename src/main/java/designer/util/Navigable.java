package designer.util;

/**
 * Obiekt {@link Navigable} potrafi pokazać podany element.
 */
public interface Navigable {

    /**
     * Shows the given item.
     */
    void showItem(Object item);

}
