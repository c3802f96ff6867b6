/* Stand-in for torn.debug.BugReport of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import torn.report.Report;

/**
 * An HTML report on a throwable: when it happened, the Java and system versions and the stack
 * trace.
 */
public class BugReport extends Report {
    private BugReport(String content) {
        super(content, "UTF-8");
    }

    public static BugReport createBugReport(Throwable t) {
        StringBuffer b = new StringBuffer();
        b.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        b.append("<title>Raport b\u0142\u0119du</title></head><body>\n");
        b.append("<h2>Raport b\u0142\u0119du</h2>\n<table>\n");
        row(b, "Czas", new Date().toString());
        row(b, "Wyj\u0105tek", t.getClass().getName());
        row(b, "Komunikat", String.valueOf(t.getMessage()));
        row(b, "Java", System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        row(b, "System", System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")");
        b.append("</table>\n<h3>Stos wywo\u0142a\u0144</h3>\n<pre>");
        b.append(escape(getStackTrace(t)));
        b.append("</pre>\n</body></html>\n");
        return new BugReport(b.toString());
    }

    /** The stack trace as printStackTrace prints it, causes included. */
    public static String getStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        t.printStackTrace(pw);
        pw.flush();
        return w.toString();
    }

    private static void row(StringBuffer b, String name, String value) {
        b.append("<tr><td><b>").append(escape(name)).append("</b></td><td>")
                .append(escape(value)).append("</td></tr>\n");
    }

    private static String escape(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
