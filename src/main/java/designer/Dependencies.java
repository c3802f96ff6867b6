/*
 * Checks at startup that each required library jar on the classpath is compatible. For each one it
 * loads the package's Version class and calls its static isCompatibleWith(int) through reflection,
 * passing the required version number. A result other than Boolean.TRUE, a missing class or any
 * reflection error ends in an InitializationException that names the jar.
 */
package designer;

import java.lang.reflect.Method;

import torn.util.InitializationException;

public class Dependencies {
    private static final int requiredTornLibraryVersion = 156;
    private static final int requiredBOLibraryVersion = 34;
    private static final int requiredEditorLibraryVersion = 67;
    private static final int requiredPrefsLibraryVersion = 9;
    private static final int requiredACLLibraryVersion = 1;

    public static void checkLibraries() throws InitializationException {
        checkLibraryCompatibility("torn.jar", "torn", requiredTornLibraryVersion);
        checkLibraryCompatibility("bo.jar", "torn.bo", requiredBOLibraryVersion);
        checkLibraryCompatibility("editor.jar", "torn.editor", requiredEditorLibraryVersion);
        checkLibraryCompatibility("prefs.jar", "torn.prefs", requiredPrefsLibraryVersion);
        checkLibraryCompatibility("acl.jar", "torn.acl", requiredACLLibraryVersion);
    }

    private static void checkLibraryCompatibility(String jar, String packageName, int requiredVersion) throws InitializationException {
        try {
            Class versionClass = Class.forName(packageName + ".Version");
            Method method = versionClass.getMethod("isCompatibleWith", new Class[] {Integer.TYPE});
            Object result = method.invoke(null, new Object[] {new Integer(requiredVersion)});
            if (!Boolean.TRUE.equals(result))
                throw new InitializationException("The library " + jar + " is too old or uncompatible "
                            + "( the required library version is " + requiredVersion + " )");
        } catch (ClassNotFoundException e) {
            throw new InitializationException("The library " + jar + " is missing");
        } catch (Exception e) {
            throw new InitializationException("Error checking library " + jar + " : " + e);
        }
    }
}
