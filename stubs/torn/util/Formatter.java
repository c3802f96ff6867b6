/* Stand-in for torn.util.Formatter of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** Turns a value into the text shown for it. */
public interface Formatter {
    String format(Object value);
}
