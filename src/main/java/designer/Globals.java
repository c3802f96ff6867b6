package designer;

import java.applet.Applet;

import torn.util.InitializationException;
import torn.util.prms.ParameterLoaders;
import torn.util.prms.Parameters;

/**
 Basic application parameters.
*/
public class Globals extends Parameters {

    /** default values (unless overwritten) */
    private static final Object defaultValues[][] = {
        {"database.driver", String.class, "oracle.jdbc.driver.OracleDriver"},
        {"database.connection_spec", String.class, ParameterLoaders.REQUIRED},
        {"database.language", String.class, "POLISH"},
        {"database.namespace", String.class, ""},
        {"database.query_timeout", Integer.class, new Integer(10)},
        {"modules.repository", Boolean.class, Boolean.FALSE},                
        {"applet.stop_closes_vm", Boolean.class, Boolean.TRUE},        
        {"help.online_help_url", String.class, "http://docs.example/help/index.html"},

        {"program.disable_security_manager", Boolean.class, Boolean.FALSE},
        {"program.locale", String.class, null},        
        {"application.mode", String.class, "multiple-sites"}, // 'single-site' OR 'multiple-sites'
        {"application.authentication_schema", String.class, "no-authentication"}, // 'no-authentication' OR 'virtual-users'
        {"application.enable_auto_login", Boolean.class, Boolean.TRUE},
        {"application.use_sticky_notes_feature", Boolean.class, Boolean.TRUE},

        {"debug.check_libraries", Boolean.class, Boolean.TRUE},
        {"debug.trace_queries", Boolean.class, Boolean.FALSE},
        {"debug.run_gc_often", Boolean.class, Boolean.FALSE},
        {"debug.test_base_class", String.class, null},
        // deprecated        
        {"program.jpalio", Boolean.class, Boolean.FALSE},
        {"login.default_login", String.class, null},
        {"login.default_password", String.class, null},
    }; 

 	
 	
    /** returns current value of a given parameter */
    public static Object getParameter(String key) {
        return Parameters.getParameter(key);
    }

    /** returns current value of given parameter as a string */
    public static String getStringParameter(String key) {
        return Parameters.getStringParameter(key);
    }

    /** returns current value of given parameter as a boolean */
    public static boolean getBooleanParameter(String key) {
        return Parameters.getBooleanParameter(key);
    }

    /** returns current value of given parameter as an integer */
    public static int getIntParameter(String key) {
        return Parameters.getIntParameter(key);
    }


	private static void checkDeprecated(String key) {
		if (System.getProperty(key) != null) {
			System.out.println("[WARNING] The \'" + key + "\' parameter has been deprecated");
		}
	}

	
    static void initParameters(Applet applet) throws InitializationException {
		
		// deprecated keys
		checkDeprecated("program.jpalio");
		checkDeprecated("login.default_login");
		checkDeprecated("login.default_password");
		
        // set constant value for query timeout
        System.setProperty("database.query_timeout", "10");

        // An applet reads its parameters from applet tags. Otherwise system properties are read
        // first, and a designer.properties file on the system classpath is added only if one
        // exists.
        if (applet != null) {
            registerParameterLoader(ParameterLoaders.appletParameterLoader(defaultValues, applet));
        } else {
            registerParameterLoader(ParameterLoaders.systemParameterLoader(defaultValues));
            
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            if (cl.getResource("designer.properties") != null) {
                registerParameterLoader(ParameterLoaders.propertiesFileParameterLoader(defaultValues, cl, "designer.properties", true));
            }
        }

        // propagate some parameters also as system properties
        setAsSystemProperty("database.driver");
        setAsSystemProperty("database.language");
        setAsSystemProperty("database.namespace");
		
		// extend database.connection_spec to a full form if it hasn't the long form specification already		
		String connectionSpec = getStringParameter("database.connection_spec");
		// A spec with no '@' gets the Oracle thin prefix. For example, "host:1521:SID" becomes
		// "jdbc:oracle:thin:@host:1521:SID". A spec that already contains '@' is used unchanged.
		if (connectionSpec.indexOf('@') == -1) {
			connectionSpec = "jdbc:oracle:thin:@" + connectionSpec;
		}		
		System.setProperty("database.connection_spec", connectionSpec);
						
		// additional parameters
		System.setProperty("program.icon", "icon/designer16x16.gif");        

		// Runs after all loaders are registered. A value outside the listed set stops startup with
		// an InitializationException.
		checkValue("application.mode", new String[] {"single-site", "multiple-sites"});
		checkValue("application.authentication_schema", new String[] {"no-authentication", "virtual-users"});
    }
	
	/** checks the value of a given parameter, whether it belongs to a set of given values. */
	private static void checkValue(String parameter, Object[] legalValues) throws InitializationException {
		Object value = getParameter(parameter);
		for (int i=0; i<legalValues.length; i++) {
			// Uses equals on the legal value, so a null parameter value never matches and is
			// rejected.
			if (!legalValues[i].equals(value)) continue; 
			// else legal value found
			return;			
		}
		
		// not found, must have been invalid value
		throw new InitializationException("Invalid value for parameter : " + parameter);
	}

	
    /** a utility method for setting selected parameter value also as a system property */
    private static void setAsSystemProperty(String spec) {
        System.setProperty(spec, getStringParameter(spec));
    }

    /**
     Sets new default value for a given parameter.
    */
    private static void setDefaultValue(Object[][] spec, String parameter, Object newValue) {
    	// Edits the shared spec array in place and affects only the first matching row. An unknown
    	// key is ignored silently.
    	for (int i=0; i<spec.length; i++) {
    		Object[] row = spec[i];
    		if (row[0].equals(parameter)) {
    			row[2] = newValue;
    			return;
    		}
    	}
    }	
}
