/* Stand-in for torn.editor.syntax.TextConversionFactory of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.syntax;

/** The shared text conversions (compared by identity by their users). */
public class TextConversionFactory {
    private static final TextConversion upperCase = new TextConversion() {
        public char convert(char c) {
            return Character.toUpperCase(c);
        }
    };
    private static final TextConversion lowerCase = new TextConversion() {
        public char convert(char c) {
            return Character.toLowerCase(c);
        }
    };

    public static TextConversion upperCaseConversion() {
        return upperCase;
    }

    public static TextConversion lowerCaseConversion() {
        return lowerCase;
    }
}
