/* Stand-in for torn.util.prms.ParameterLoaders of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util.prms;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import torn.util.InitializationException;

/**
 * Makes parameter loaders. Each takes the table of known parameters, rows {key, type, default};
 * a default of REQUIRED marks a parameter that some registered loader must give.
 */
public class ParameterLoaders {
    /** Default value marking a parameter that has no default and must be given. */
    public static final Object REQUIRED = new Object() {
        public String toString() {
            return "REQUIRED";
        }
    };

    /** Reads System properties (taken when the loader is registered). */
    public static ParameterLoader systemParameterLoader(Object[][] defaultValues) {
        return new ParameterLoader(defaultValues) {
            String readValue(String key) {
                return System.getProperty(key);
            }
        };
    }

    /** Reads the parameters of an applet (its PARAM tags). */
    public static ParameterLoader appletParameterLoader(Object[][] defaultValues, final Applet applet) {
        return new ParameterLoader(defaultValues) {
            String readValue(String key) {
                return applet.getParameter(key);
            }
        };
    }

    /**
     * Reads a properties file found as a resource of classLoader. With mustExist, a missing
     * resource stops the registration with an InitializationException; without, it gives no
     * values. An unreadable file always stops the registration.
     */
    public static ParameterLoader propertiesFileParameterLoader(Object[][] defaultValues,
            final ClassLoader classLoader, final String resourceName, final boolean mustExist) {
        return new ParameterLoader(defaultValues) {
            private final Properties properties = new Properties();

            void open() throws InitializationException {
                InputStream in = classLoader.getResourceAsStream(resourceName);
                if (in == null) {
                    if (mustExist)
                        throw new InitializationException("Parameter file is missing : " + resourceName);
                    return;
                }
                try {
                    properties.load(in);
                } catch (IOException e) {
                    throw new InitializationException("Error reading parameter file " + resourceName + " : " + e.getMessage());
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            String readValue(String key) {
                return properties.getProperty(key);
            }
        };
    }
}
