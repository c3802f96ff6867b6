/* Stand-in for torn.acl.Version of the torn library (the maker's own, served nowhere), written from
   the designer's calls (designer.Dependencies calls it by reflection). */
package torn.acl;

/** Version of this stand-in library: 1. */
public class Version {
    private static final int VERSION = 1;

    /** TRUE when a caller needing version required can use this library. */
    public static Boolean isCompatibleWith(int required) {
        return Boolean.valueOf(required <= VERSION);
    }
}
