/* Stand-in for torn.editor.common.SegmentUtilities of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.common;

import javax.swing.text.Segment;

/** Helpers for Segments. */
public class SegmentUtilities {
    /** Whether the segment holds exactly the characters of the string. */
    public static boolean equals(Segment segment, String text) {
        if (segment.count != text.length())
            return false;
        for (int i = 0; i < segment.count; i++)
            if (segment.array[segment.offset + i] != text.charAt(i))
                return false;
        return true;
    }
}
