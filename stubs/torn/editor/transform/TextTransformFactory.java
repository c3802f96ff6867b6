/* Stand-in for torn.editor.transform.TextTransformFactory of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Case transforms: the fragment's text is replaced by its transformed text. */
public class TextTransformFactory {
    private static final int UPPER = 0, LOWER = 1, CAPITALIZE = 2, INVERT = 3;

    public static TextTransform upperCaseTransform() {
        return new CaseTransform(UPPER);
    }

    public static TextTransform lowerCaseTransform() {
        return new CaseTransform(LOWER);
    }

    /** Upper case at the start of each word, lower case in the rest of it. */
    public static TextTransform capitalizeTransform() {
        return new CaseTransform(CAPITALIZE);
    }

    public static TextTransform invertCaseTransform() {
        return new CaseTransform(INVERT);
    }

    static final class CaseTransform implements TextTransform {
        private final int kind;

        CaseTransform(int kind) {
            this.kind = kind;
        }

        public Fragment transformText(Document document, Fragment fragment) throws BadLocationException {
            int start = fragment.getStartOffset();
            char[] text = document.getText(start, fragment.getLength()).toCharArray();
            boolean wordStart = start == 0 || !Character.isLetterOrDigit(document.getText(start - 1, 1).charAt(0));
            for (int i = 0; i < text.length; i++) {
                char c = text[i];
                if (kind == UPPER || (kind == CAPITALIZE && wordStart))
                    text[i] = Character.toUpperCase(c);
                else if (kind == LOWER || kind == CAPITALIZE)
                    text[i] = Character.toLowerCase(c);
                else
                    text[i] = Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c);
                wordStart = !Character.isLetterOrDigit(c);
            }
            String result = new String(text);
            if (!result.equals(document.getText(start, text.length))) {
                document.remove(start, text.length);
                document.insertString(start, result, null);
            }
            return new Fragment(start, text.length);
        }
    }
}
