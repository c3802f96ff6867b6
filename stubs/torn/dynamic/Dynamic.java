/* Stand-in for torn.dynamic.Dynamic of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective calls by name.
 *
 * Methods are looked up by name and by the arguments: the parameter count must match and each
 * argument must fit its parameter (null fits any non-primitive parameter, a wrapper fits its
 * primitive). The search starts at the object's own class and goes up through the superclasses,
 * so an overriding method is found first; non-public methods are found and called too.
 * A lookup failure raises IllegalArgumentException; an exception thrown by the called method or
 * constructor is passed on unchanged (checked ones too, undeclared).
 */
public class Dynamic {
    private static final Object[] NO_ARGS = new Object[0];

    public static Object invoke(Object target, String methodName) {
        return invoke(target, methodName, NO_ARGS);
    }

    public static Object invoke(Object target, String methodName, Object[] args) {
        Method method = findMethod(target.getClass(), methodName, args, false);
        return call(method, target, args);
    }

    static Object invokeStatic(Class cls, String methodName, Object[] args) {
        Method method = findMethod(cls, methodName, args, true);
        return call(method, null, args);
    }

    /** A Runnable making the call with the given arguments. */
    public static Runnable runnable(final Invocation invocation, final Object[] args) {
        return new Runnable() {
            public void run() {
                invocation.invoke(args);
            }
        };
    }

    /** A factory making a new instance of the class with the constructor fitting args. */
    public static Factory factory(final Class cls, final Object[] args) {
        return factory(cls.getName(), Object.class, args);
    }

    /** A factory making a new instance of the named class with the constructor fitting args. */
    public static Factory factory(final String className, final Object[] args) {
        return factory(className, Object.class, args);
    }

    /**
     * A factory making a new instance of the named class (which must be requiredType or a
     * subtype) with the constructor fitting args; the class is loaded at the first call.
     */
    public static Factory factory(final String className, final Class requiredType, final Object[] args) {
        return new Factory() {
            public Object createObject() {
                return instantiate(className, requiredType, args);
            }
        };
    }

    /**
     * A function of no arguments calling the invocation with the given arguments followed by the
     * function's own (e.g. a static method with its target component fixed).
     */
    public static torn.util.Function curry(final Invocation invocation, final Object[] args) {
        return new torn.util.Function(0) {
            public Object invoke(Object[] more) {
                Object[] all = new Object[args.length + (more == null ? 0 : more.length)];
                System.arraycopy(args, 0, all, 0, args.length);
                if (more != null)
                    System.arraycopy(more, 0, all, args.length, more.length);
                return invocation.invoke(all);
            }
        };
    }

    /** A factory whose objects are the results of the invocation with args. */
    public static Factory factory(final Invocation invocation, final Object[] args) {
        return new Factory() {
            public Object createObject() {
                return invocation.invoke(args);
            }
        };
    }

    /** A new instance of the named class, made with its no-argument constructor. */
    public static Object instantiate(String className, Class requiredType) {
        return instantiate(className, requiredType, NO_ARGS);
    }

    /**
     * A new instance of the named class, made with the constructor fitting args. The class must
     * be requiredType or a subtype of it.
     */
    public static Object instantiate(String className, Class requiredType, Object[] args) {
        Class cls = loadClass(className);
        if (!requiredType.isAssignableFrom(cls))
            throw new IllegalArgumentException("The class " + className + " is not a " + requiredType.getName());
        Constructor[] constructors = cls.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (fits(constructors[i].getParameterTypes(), args)) {
                constructors[i].trySetAccessible();
                try {
                    return constructors[i].newInstance(args);
                } catch (InvocationTargetException e) {
                    throw sneakyThrow(e.getCause());
                } catch (InstantiationException e) {
                    throw new IllegalArgumentException("The class " + className + " cannot be instantiated", e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("The constructor of " + className + " cannot be accessed", e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + className + " fits " + args.length + " argument(s)");
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Class not found : " + className, e);
        }
    }

    private static Method findMethod(Class cls, String methodName, Object[] args, boolean isStatic) {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (m.getName().equals(methodName)
                        && Modifier.isStatic(m.getModifiers()) == isStatic
                        && fits(m.getParameterTypes(), args))
                    return m;
            }
        }
        throw new IllegalArgumentException("No " + (isStatic ? "static " : "") + "method " + methodName
                + " fitting " + args.length + " argument(s) in " + cls.getName());
    }

    private static Object call(Method method, Object target, Object[] args) {
        method.trySetAccessible();
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("The method " + method + " cannot be accessed", e);
        }
    }

    private static boolean fits(Class[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class type = types[i];
            if (args[i] == null) {
                if (type.isPrimitive())
                    return false;
            } else if (!wrapper(type).isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class wrapper(Class type) {
        if (!type.isPrimitive()) return type;
        if (type == Integer.TYPE) return Integer.class;
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Character.TYPE) return Character.class;
        if (type == Byte.TYPE) return Byte.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Double.TYPE) return Double.class;
        return Void.class;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
