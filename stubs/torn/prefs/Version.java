/* Stand-in for torn.prefs.Version of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.prefs;

/**
 * Version of the preferences library; designer.Dependencies calls isCompatibleWith by reflection.
 */
public class Version {
    private static final int VERSION = 9;

    public static Boolean isCompatibleWith(int requiredVersion) {
        return Boolean.valueOf(requiredVersion <= VERSION);
    }
}
