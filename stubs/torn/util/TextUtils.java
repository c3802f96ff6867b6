/* Stand-in for torn.util.TextUtils of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.util.ArrayList;

/** Text helpers. */
public class TextUtils {
    /** The text with its first letter in upper case ("dialog" gives "Dialog"). */
    public static String capitalize(String text) {
        return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Splits text at every occurrence of separator. Empty pieces are kept, also at the ends, so
     * "a||b" gives {"a", "", "b"}, "a|" gives {"a", ""} and "" gives {""}.
     */
    public static String[] split(String text, char separator) {
        ArrayList pieces = new ArrayList();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            pieces.add(text.substring(start, index));
            start = index + 1;
        }
        pieces.add(text.substring(start));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }

    /** How many times c occurs in text. */
    public static int countChars(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == c)
                count++;
        return count;
    }
}
