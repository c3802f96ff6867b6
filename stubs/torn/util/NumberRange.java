/* Stand-in for torn.util.NumberRange of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.util;

/** The numbers from min to max, both included; a numeric form field keeps its value in it. */
public class NumberRange {
    private final long min, max;

    public NumberRange(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public long getMinimum() {
        return min;
    }

    public long getMaximum() {
        return max;
    }

    public boolean contains(Number n) {
        return n.longValue() >= min && n.longValue() <= max;
    }

    public String toString() {
        return min + ".." + max;
    }
}
