/* Stand-in for torn.dynamic.MethodInvocation of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.dynamic;

/**
 * A call of a method, found by name when invoked, on a target object. The method may be
 * non-public and inherited; see Dynamic.invoke.
 */
public class MethodInvocation extends torn.util.Function implements Invocation {
    private final Object target;
    private final String methodName;

    public MethodInvocation(Object target, String methodName) {
        super(-1);
        this.target = target;
        this.methodName = methodName;
    }

    public Object invoke(Object[] args) {
        return Dynamic.invoke(target, methodName, args);
    }

    public Object invoke() {
        return invoke(new Object[0]);
    }

    /** As a Function of one argument: the argument is passed as it is, an array too. */
    public Object invoke(Object argument) {
        return invoke(new Object[] {argument});
    }
}
