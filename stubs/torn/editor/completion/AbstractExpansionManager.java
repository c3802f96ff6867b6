/* Stand-in for torn.editor.completion.AbstractExpansionManager of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Tells what the code completion offers at the caret: the text from the expansion start to the
 * caret is the prefix; every possible expansion of it becomes an opportunity that replaces the
 * prefix with the expansion.
 */
public abstract class AbstractExpansionManager {
    /** The offset where the text to complete starts, or -1 when there is none at the caret. */
    protected abstract int getExpantionStart(Document document, int caretPosition);

    protected abstract String[] getPossibleExpansions(String prefix);

    protected abstract ExpansionOpportunity createExpansionOpportunity(Document document, int start, int end,
            String caption, String contents);

    /** The opportunities at the caret, or null when there is nothing to complete there. */
    public ExpansionOpportunity[] getExpansionOpportunities(Document document, int caretPosition) {
        if (caretPosition <= 0)
            return null;
        int start = getExpantionStart(document, caretPosition);
        if (start < 0 || start > caretPosition)
            return null;
        String[] expansions;
        try {
            expansions = getPossibleExpansions(document.getText(start, caretPosition - start));
        } catch (BadLocationException e) {
            return null;
        }
        ExpansionOpportunity[] result = new ExpansionOpportunity[expansions.length];
        for (int i = 0; i < expansions.length; i++)
            result[i] = createExpansionOpportunity(document, start, caretPosition, expansions[i], expansions[i]);
        return result;
    }

    /** Replaces the text from start to end with the contents. */
    public static class DefaultExpansionOpportunity implements ExpansionOpportunity {
        private final Document document;
        private final int start, end;
        private final String caption, contents;
        private final Icon icon;

        public DefaultExpansionOpportunity(Document document, int start, int end, String caption, String contents, Icon icon) {
            this.document = document;
            this.start = start;
            this.end = end;
            this.caption = caption;
            this.contents = contents;
            this.icon = icon;
        }

        public String getCaption() {
            return caption;
        }

        public Icon getIcon() {
            return icon;
        }

        public int expand() throws BadLocationException {
            document.remove(start, end - start);
            document.insertString(start, contents, null);
            return start + contents.length();
        }

        public String toString() {
            return caption;
        }
    }
}
