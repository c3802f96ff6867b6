/* Stand-in for torn.report.Report of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.report;

import java.io.IOException;

/**
 * A document (HTML text) that can be printed to the ReportManager's target.
 */
public class Report {
    private final String content;
    private final String encoding;

    public Report(String content, String encoding) {
        this.content = content;
        this.encoding = encoding;
    }

    public String getContent() {
        return content;
    }

    /** Name of the charset the content is to be written in. */
    public String getEncoding() {
        return encoding;
    }

    public void print() throws IOException {
        ReportManager.getTarget().print(this);
    }
}
