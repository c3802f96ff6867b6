/* Stand-in for torn.dynamic.StaticInvocation of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.dynamic;

/**
 * A call of a static method given by class name and method name. The class is loaded when the
 * call is made, not when the invocation is created.
 */
public class StaticInvocation implements Invocation {
    private final String className;
    private final String methodName;

    public StaticInvocation(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public StaticInvocation(Class cls, String methodName) {
        this(cls.getName(), methodName);
    }

    public Object invoke(Object[] args) {
        return Dynamic.invokeStatic(Dynamic.loadClass(className), methodName, args);
    }
}
