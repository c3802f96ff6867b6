/* Stand-in for the parameter loader type of torn.util.prms of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.util.prms;

import java.util.HashMap;
import java.util.Map;

import torn.util.InitializationException;

/**
 * A source of parameter values, made by ParameterLoaders and given to
 * Parameters.registerParameterLoader. The rows of defaultValues are {key, type, default}; only
 * those keys are read, and each value is converted to the row's type (String, Boolean,
 * Integer).
 */
public abstract class ParameterLoader {
    final Object[][] defaultValues;

    ParameterLoader(Object[][] defaultValues) {
        this.defaultValues = defaultValues;
    }

    /** The value the source gives for key, as text, or null if the source does not give it. */
    abstract String readValue(String key);

    /** Reads the source once: called on registration, before readValue. */
    void open() throws InitializationException {
    }

    /** Key -> converted value, for every key of defaultValues that the source gives. */
    Map load() throws InitializationException {
        open();
        HashMap values = new HashMap();
        for (int i = 0; i < defaultValues.length; i++) {
            String key = (String) defaultValues[i][0];
            String text = readValue(key);
            if (text != null)
                values.put(key, convert(key, (Class) defaultValues[i][1], text));
        }
        return values;
    }

    private static Object convert(String key, Class type, String text) throws InitializationException {
        if (type == Boolean.class) {
            String t = text.trim();
            if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes"))
                return Boolean.TRUE;
            if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no"))
                return Boolean.FALSE;
            throw new InitializationException("Invalid value for parameter : " + key);
        }
        if (type == Integer.class) {
            try {
                return Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                throw new InitializationException("Invalid value for parameter : " + key);
            }
        }
        return text;
    }
}
