/* Stand-in for torn.util.Function of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/**
 * A function of a fixed number of arguments (given to the constructor; -1 for any). Subclasses
 * override the invoke method of their arity; calling another one is an error.
 */
public abstract class Function {
    private final int number;

    protected Function(int number) {
        this.number = number;
    }

    public Object invoke() {
        throw new IllegalArgumentException("The function takes " + number + " argument(s), not 0");
    }

    public Object invoke(Object argument) {
        throw new IllegalArgumentException("The function takes " + number + " argument(s), not 1");
    }
}
