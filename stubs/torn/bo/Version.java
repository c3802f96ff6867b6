/* Stand-in for torn.bo.Version of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * Version of the object-relational layer; designer.Dependencies asks it by reflection.
 */
public class Version {
    public static final int VERSION = 34;

    public static boolean isCompatibleWith(int requiredVersion) {
        return requiredVersion <= VERSION;
    }
}
