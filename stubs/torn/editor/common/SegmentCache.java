/* Stand-in for torn.editor.common.SegmentCache of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.common;

import java.util.ArrayList;

import javax.swing.text.Segment;

/** Lends Segments for short text reads; a released segment is lent again. */
public class SegmentCache {
    private static final ArrayList free = new ArrayList();

    public static synchronized Segment getSegment() {
        return free.isEmpty() ? new Segment() : (Segment) free.remove(free.size() - 1);
    }

    public static synchronized void releaseSegment(Segment segment) {
        segment.array = null;
        segment.offset = segment.count = 0;
        free.add(segment);
    }
}
