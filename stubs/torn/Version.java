/* Stand-in for torn.Version of the torn library (the maker's own, served nowhere), written from
   the designer's calls (designer.Dependencies calls it by reflection). */
package torn;

/** Version of this stand-in library: 156. */
public class Version {
    private static final int VERSION = 156;

    /** TRUE when a caller needing version required can use this library. */
    public static Boolean isCompatibleWith(int required) {
        return Boolean.valueOf(required <= VERSION);
    }
}
