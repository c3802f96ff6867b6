/* Stand-in for torn.util.FormatHandlers of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

import java.awt.Color;
import java.text.ParseException;

/** Converters between values and their text forms. */
public class FormatHandlers {
    /** Turns a value into text and back. */
    public interface FormatHandler {
        String format(Object value);

        Object parse(String text) throws ParseException;
    }

    private static final FormatHandler color = new FormatHandler() {
        /** A colour as #rrggbb; null as null. */
        public String format(Object value) {
            if (value == null)
                return null;
            return String.format("#%06x", ((Color) value).getRGB() & 0xffffff);
        }

        /** #rrggbb (or rrggbb) back to the colour. */
        public Object parse(String text) throws ParseException {
            String hex = text.trim().startsWith("#") ? text.trim().substring(1) : text.trim();
            try {
                if (hex.length() != 6)
                    throw new NumberFormatException();
                return new Color(Integer.parseInt(hex, 16));
            } catch (NumberFormatException e) {
                throw new ParseException("Not a colour: " + text, 0);
            }
        }
    };

    public static FormatHandler colorFormatHandler() {
        return color;
    }
}
