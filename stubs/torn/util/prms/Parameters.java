/* Stand-in for torn.util.prms.Parameters of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util.prms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import torn.util.InitializationException;

/**
 * Program parameters, read from the registered loaders.
 *
 * A loader is read once, when it is registered: later changes to its source (e.g. System
 * properties set afterwards) are not seen. For a key, the first registered loader whose source
 * gives the key wins; if none gives it, the default from the table of the first loader that
 * lists the key is used. Unknown keys give null.
 */
public class Parameters {
    private static final ArrayList loadedValues = new ArrayList();
    private static final HashMap defaults = new HashMap();

    /**
     * Reads the loader and adds it after the ones registered before. Throws
     * InitializationException if a value cannot be converted to its type, if the source cannot
     * be read, or if a REQUIRED parameter is given neither by this loader nor by an earlier one
     * (the loader is then not registered).
     */
    protected static synchronized void registerParameterLoader(ParameterLoader loader) throws InitializationException {
        Map values = loader.load();
        HashMap newDefaults = new HashMap(defaults);
        for (int i = 0; i < loader.defaultValues.length; i++) {
            Object[] row = loader.defaultValues[i];
            if (!newDefaults.containsKey(row[0]))
                newDefaults.put(row[0], row[2]);
        }
        for (int i = 0; i < loader.defaultValues.length; i++) {
            String key = (String) loader.defaultValues[i][0];
            if (newDefaults.get(key) == ParameterLoaders.REQUIRED && !values.containsKey(key) && findValue(key) == null)
                throw new InitializationException("Required parameter is missing : " + key);
        }
        loadedValues.add(values);
        defaults.putAll(newDefaults);
    }

    /** The map of the first loader giving key, or null. */
    private static Map findValue(String key) {
        for (int i = 0; i < loadedValues.size(); i++) {
            Map values = (Map) loadedValues.get(i);
            if (values.containsKey(key))
                return values;
        }
        return null;
    }

    /** The current value: a String, Boolean or Integer as the parameter's type says, or null. */
    public static synchronized Object getParameter(String key) {
        Map values = findValue(key);
        if (values != null)
            return values.get(key);
        Object value = defaults.get(key);
        return value == ParameterLoaders.REQUIRED ? null : value;
    }

    public static String getStringParameter(String key) {
        Object value = getParameter(key);
        return value == null ? null : value.toString();
    }

    /** False for a missing (null) value. */
    public static boolean getBooleanParameter(String key) {
        return Boolean.TRUE.equals(getParameter(key));
    }

    public static int getIntParameter(String key) {
        return ((Integer) getParameter(key)).intValue();
    }
}
