/* Stand-in for torn.report.ReportManager of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.report;

import java.io.IOException;

/**
 * Holds the target reports are printed to. Until the application sets one, reports are written
 * to standard output.
 */
public class ReportManager {
    private static ReportTarget target = new ReportTarget() {
        public void print(Report report) throws IOException {
            System.out.println(report.getContent());
        }
    };

    public static ReportTarget getTarget() {
        return target;
    }

    public static void setTarget(ReportTarget newTarget) {
        target = newTarget;
    }
}
