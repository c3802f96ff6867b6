/*
 * Holds shared SimpleDateFormat instances and Formatter objects that turn cell values into text:
 * dates through a locked format, collections joined with commas, booleans as Tak or Nie, and
 * numbers through toString.
 */
package designer.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

import torn.util.Formatter;

/**
 * Date and time formats shared by the designer's tables and forms.
 */
public class DataFormats {
    public static final DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat longTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /** Formatters of the values shown in table cells (DesignerTable). */
    public static final Formatter timeFormatter = dateFormatter(timeFormat);
    /**
     * The date and timestamp formatters reuse the public formats above, so they share those
     * instances and their locks.
     */
    public static final Formatter dateFormatter = dateFormatter(shortDateFormat);
    public static final Formatter timestampFormatter = dateFormatter(longTimestampFormat);

    /** The items separated by commas. */
    public static final Formatter collectionFormatter = new Formatter() {
        public String format(Object value) {
            StringBuffer text = new StringBuffer();
            // A separator goes before every item except the first, judged by whether the buffer is
            // still empty. Two items a and b give "a, b", and an empty collection gives "". The
            // value must be a Collection.
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();)
                text.append(text.length() == 0 ? "" : ", ").append(it.next());
            return text.toString();
        }
    };

    public static final Formatter booleanFormatter = new Formatter() {
        public String format(Object value) {
            // Only Boolean.TRUE gives Tak; false, null or any other value gives Nie.
            return Boolean.TRUE.equals(value) ? "Tak" : "Nie";
        }
    };

    public static final Formatter numberFormatter = new Formatter() {
        public String format(Object value) {
            // The value must not be null.
            return value.toString();
        }
    };

    private static Formatter dateFormatter(final DateFormat format) {
        return new Formatter() {
            public String format(Object value) {
                // SimpleDateFormat keeps its working state in fields, so calls through formatters
                // that share one format instance are serialized on that instance.
                synchronized (format) {
                    return format.format(value);
                }
            }
        };
    }
}
