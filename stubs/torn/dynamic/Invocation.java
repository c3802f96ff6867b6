/* Stand-in for the invocation type of torn.dynamic of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.dynamic;

/** A call that is prepared now and made later, e.g. by an action or a Runnable. */
public interface Invocation {
    /** Makes the call with the given arguments and returns its result (null for void). */
    Object invoke(Object[] args);

    /** Makes the call without arguments. */
    default Object invoke() {
        return invoke(new Object[0]);
    }
}
