/* Stand-in for torn.report.ReportTarget of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.report;

import java.io.IOException;

/**
 * Where printed reports go (a file, a browser, a printer...).
 */
public interface ReportTarget {
    void print(Report report) throws IOException;
}
