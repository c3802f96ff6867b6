/* Stand-in for torn.bo.BOSettings of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.bo;

/**
 * Process-wide settings of the object-relational layer.
 */
public class BOSettings {
    private static final BOSettings defaultSettings = new BOSettings();

    public static BOSettings getDefaultSettings() {
        return defaultSettings;
    }

    /** Shown in place of an entity that could not be read. */
    public Object getErrorObject() {
        return "<błąd>";
    }
}
