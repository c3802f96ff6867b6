/* Stand-in for torn.dynamic.MethodInvocation2 of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.dynamic;

import torn.util.Function;

/**
 * A function of one argument: calls the named method without arguments on the argument, which
 * must be of the given class (or of the class named), e.g. mapping LookAndFeelInfo to getName().
 */
public class MethodInvocation2 extends Function {
    private final Object cls;
    private final String methodName;

    public MethodInvocation2(Class cls, String methodName) {
        super(1);
        this.cls = cls;
        this.methodName = methodName;
    }

    public MethodInvocation2(String className, String methodName) {
        super(1);
        this.cls = className;
        this.methodName = methodName;
    }

    public Object invoke(Object target) {
        try {
            Class c = cls instanceof Class ? (Class) cls : Class.forName((String) cls);
            return c.getMethod(methodName).invoke(c.cast(target));
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot call " + methodName + " : " + e, e);
        }
    }
}
