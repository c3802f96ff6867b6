/* Stand-in for torn.editor.marker.BracketMarkAreaSelector of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.marker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/**
 * Marks the bracket that matches the bracket at the offset, over nested pairs of the same kind.
 * The brackets are given as pairs: opening, closing, opening, closing...
 */
public class BracketMarkAreaSelector implements MarkAreaSelector {
    private char[] brackets = {'(', ')', '[', ']', '{', '}'};

    public void setBrackets(char[] brackets) {
        this.brackets = brackets;
    }

    public Fragment getFragmentToMark(Document document, int offset) {
        String text;
        try {
            text = document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return null;
        }
        if (offset < 0 || offset >= text.length())
            return null;
        char c = text.charAt(offset);
        for (int i = 0; i < brackets.length - 1; i += 2) {
            boolean open = c == brackets[i];
            if (!open && c != brackets[i + 1])
                continue;
            char other = open ? brackets[i + 1] : brackets[i];
            int step = open ? 1 : -1, depth = 0;
            for (int p = offset + step; p >= 0 && p < text.length(); p += step) {
                char d = text.charAt(p);
                if (d == c)
                    depth++;
                else if (d == other && depth-- == 0)
                    return new Fragment(p, 1);
            }
            return null;
        }
        return null;
    }
}
