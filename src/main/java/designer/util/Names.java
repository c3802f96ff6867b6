/*
 * Lookup of Polish names for element kinds in four grammatical forms, keyed by kind strings.
 * getItemName checks the form index, then looks the key up in a static table filled once at class
 * initialisation.
 */
package designer.util;

import java.util.HashMap;

/**
 * Nazwy rodzajów elementów w różnych formach gramatycznych.
 */
public class Names {

    /**
     * Indeksy form gramatycznych nazw.
     */
    public static int SINGLE = 0, GENITIV = 1, PLURAL = 2, PLURAL_2 = 3;

    /**
     * Each value must hold exactly four strings ordered as SINGLE, GENITIV, PLURAL, PLURAL_2;
     * HashMap lookup uses equals, so getItemName("PAGES", PLURAL_2) returns "stron".
     */
    private final static HashMap names = new HashMap(31);
    static {
        names.put("TREE_TYPES", new String[] {"typ", "typ", "typy", "typ\u00f3w"});
        names.put("OBJECT_TYPES", new String[] {"typ obiektu", "typ obiektu", "typy obiekt\u00f3w", "typ\u00f3w obiekt\u00f3w"});
        names.put("PAGE_TYPES", new String[] {"typ strony", "typ strony", "typy stron", "typ\u00f3w stron"});
        names.put("SOURCE_TYPES", new String[] {"typ \u017ar\u00f3de\u0142", "typ \u017ar\u00f3de\u0142", "typy \u017ar\u00f3de\u0142", "typ\u00f3w \u017ar\u00f3de\u0142"});
        names.put("MEDIA_TYPES", new String[] {"typ medi\u00f3w", "typ medi\u00f3w", "typy medi\u00f3w", "typ\u00f3w medi\u00f3w"});
        names.put("OBJECTS", new String[] {"obiekt", "obiekt", "obiekty", "obiekt\u00f3w"});
        names.put("PAGES", new String[] {"strona", "stron\u0119", "strony", "stron"});
        names.put("MEDIA", new String[] {"media", "media", "media", "medi\u00f3w"});
        names.put("ROLES", new String[] {"rola", "rol\u0119", "role", "r\u00f3l"});
        names.put("PRIVS", new String[] {"przywilej", "przywilej", "przywileje", "przywilej\u00f3w"});
        names.put("SOURCES", new String[] {"\u017ar\u00f3d\u0142o", "\u017ar\u00f3d\u0142o", "\u017ar\u00f3d\u0142a", "\u017ar\u00f3de\u0142"});
        names.put("PARAMS", new String[] {"parametr", "parametr", "parametry", "parametr\u00f3w"});
        names.put("MIME_TYPES", new String[] {"typ \u017ar\u00f3d\u0142a", "typ \u017ar\u00f3d\u0142a", "typy \u017ar\u00f3de\u0142", "typ\u00f3w \u017ar\u00f3de\u0142"});
    }

    public static String getItemName(Object name, int form) {
        // The form is checked first, so a bad index fails before the key is looked up.
        if (form < SINGLE || form > PLURAL_2)
            throw new IllegalArgumentException("Bad form");
        String forms[] = (String[]) names.get(name);
        // An unknown key throws instead of returning null, and the message names the key.
        if (forms == null)
            throw new IllegalArgumentException("No name data for : " + name);
        return forms[form];
    }

}
