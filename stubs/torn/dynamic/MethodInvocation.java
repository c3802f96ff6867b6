/* Stand-in for torn.dynamic.MethodInvocation of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.dynamic;

/**
 * A call of a method, found by name when invoked, on a target object. The method may be
 * non-public and inherited; see Dynamic.invoke.
 */
public class MethodInvocation implements Invocation {
    private final Object target;
    private final String methodName;

    public MethodInvocation(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public Object invoke(Object[] args) {
        return Dynamic.invoke(target, methodName, args);
    }
}
