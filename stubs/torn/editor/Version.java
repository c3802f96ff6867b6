/* Stand-in for torn.editor.Version of the torn library (the maker's own, served nowhere), written from
   the designer's calls (designer.Dependencies calls it by reflection). */
package torn.editor;

/** Version of this stand-in library: 67. */
public class Version {
    private static final int VERSION = 67;

    /** TRUE when a caller needing version required can use this library. */
    public static Boolean isCompatibleWith(int required) {
        return Boolean.valueOf(required <= VERSION);
    }
}
