/* Stand-in for torn.editor.syntax.Keywords of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.syntax;

import java.util.HashSet;
import java.util.Locale;

/** A set of words, matched with or without case. */
public class Keywords {
    private final boolean caseSensitive;
    private final HashSet words = new HashSet();

    public Keywords(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void put(String word) {
        words.add(caseSensitive ? word : word.toLowerCase(Locale.ROOT));
    }

    public boolean isKeyword(char[] text, int offset, int count) {
        String word = new String(text, offset, count);
        return words.contains(caseSensitive ? word : word.toLowerCase(Locale.ROOT));
    }
}
