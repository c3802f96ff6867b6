/* Stand-in for torn.util.CollectionUtils of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** Helpers on arrays. Elements are compared with equals (null matches null). */
public class CollectionUtils {
    /** Index of the first element equal to o, or -1. */
    public static int indexOf(Object[] array, Object o) {
        for (int i = 0; i < array.length; i++) {
            if (o == null ? array[i] == null : o.equals(array[i]))
                return i;
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object o) {
        return indexOf(array, o) != -1;
    }

    /** A new array with the elements of a, then b. */
    public static Object[] join(Object[] a, Object[] b) {
        return join(a, b, new Object[0]);
    }

    /** A new array with the elements of a, then b, then c. */
    public static Object[] join(Object[] a, Object[] b, Object[] c) {
        Object[] result = new Object[a.length + b.length + c.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(c, 0, result, a.length + b.length, c.length);
        return result;
    }

    /** A new array of function(element) for each element, in order. */
    public static Object[] mapArray(Object[] array, Function function) {
        Object[] result = new Object[array.length];
        for (int i = 0; i < array.length; i++)
            result[i] = function.invoke(array[i]);
        return result;
    }

    /** The results of the function for each element, in order. */
    public static java.util.Collection mapCollection(java.util.Collection c, Function function) {
        java.util.ArrayList result = new java.util.ArrayList(c.size());
        for (java.util.Iterator i = c.iterator(); i.hasNext();)
            result.add(function.invoke(i.next()));
        return result;
    }
}
