/* Stand-in for torn.util.Function of the torn library (the maker's own, served nowhere), written
   from the designer's calls. */
package torn.util;

import torn.dynamic.Invocation;

/**
 * A function of a given number of arguments; subclasses override the invoke of that number. As an
 * Invocation it is called with an argument array of that length.
 */
public abstract class Function implements Invocation {
    private final int argumentCount;

    public Function(int argumentCount) {
        this.argumentCount = argumentCount;
    }

    public Object invoke(Object[] args) {
        int count = args == null ? 0 : args.length;
        if (count == 0)
            return invoke();
        if (count == 1)
            return invoke(args[0]);
        throw new IllegalArgumentException("Function of " + argumentCount + " arguments called with " + count);
    }

    public Object invoke() {
        throw new UnsupportedOperationException("Function of " + argumentCount + " arguments called with none");
    }

    public Object invoke(Object argument) {
        throw new UnsupportedOperationException("Function of " + argumentCount + " arguments called with one");
    }
}
