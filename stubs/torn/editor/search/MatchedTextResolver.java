/* Stand-in for torn.editor.search.MatchedTextResolver of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.search;

import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** The text searched for, with its options: finds its matches in text. */
public class MatchedTextResolver {
    private final String text;
    private final boolean matchCase, wholeWords;

    public MatchedTextResolver(String text, boolean matchCase, boolean wholeWords) {
        this.text = text;
        this.matchCase = matchCase;
        this.wholeWords = wholeWords;
    }

    public String getText() {
        return text;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    private boolean matchesAt(char[] array, int start, int end, int i) {
        if (i < start || i + text.length() > end)
            return false;
        for (int k = 0; k < text.length(); k++) {
            char a = array[i + k], b = text.charAt(k);
            if (a != b && (matchCase || Character.toLowerCase(a) != Character.toLowerCase(b)))
                return false;
        }
        if (!wholeWords)
            return true;
        return (i == start || !isWordChar(array[i - 1])) && (i + text.length() == end || !isWordChar(array[i + text.length()]));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** The matches in array[offset, offset + count), relative to offset; null when none. */
    public Fragment[] getMatches(char[] array, int offset, int count) {
        if (text.length() == 0)
            return null;
        ArrayList matches = new ArrayList();
        for (int i = offset; i + text.length() <= offset + count; i++) {
            if (matchesAt(array, offset, offset + count, i)) {
                matches.add(new Fragment(i - offset, text.length()));
                i += text.length() - 1;
            }
        }
        return matches.isEmpty() ? null : (Fragment[]) matches.toArray(new Fragment[matches.size()]);
    }

    /**
     * The first match starting at or after from (forward) or ending at or before it (backward),
     * going round the end of the document once; null when none.
     */
    public Fragment find(Document document, int from, boolean forward) {
        char[] array;
        try {
            array = document.getText(0, document.getLength()).toCharArray();
        } catch (BadLocationException e) {
            return null;
        }
        int n = array.length, length = text.length();
        if (length == 0 || length > n)
            return null;
        for (int k = 0; k <= n; k++) {
            int i = forward ? (from + k) % (n + 1) : ((from - length - k) % (n + 1) + n + 1) % (n + 1);
            if (matchesAt(array, 0, n, i))
                return new Fragment(i, length);
        }
        return null;
    }
}
