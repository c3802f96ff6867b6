/* Stand-in for torn.editor.indent.SimpleIndentEngine of the torn library (the maker's own, served
   nowhere), written from the designer's calls (the misc preferences name it by class). */
package torn.editor.indent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/** A new line gets the leading white space of the line it was broken from (up to the break). */
public class SimpleIndentEngine implements IndentEngine {
    public String getIndentation(Document document, int offset) {
        Element line = document.getDefaultRootElement().getElement(document.getDefaultRootElement().getElementIndex(offset));
        try {
            String before = document.getText(line.getStartOffset(), offset - line.getStartOffset());
            int end = 0;
            while (end < before.length() && (before.charAt(end) == ' ' || before.charAt(end) == '\t'))
                end++;
            return before.substring(0, end);
        } catch (BadLocationException e) {
            return "";
        }
    }
}
