/* Stand-in for torn.util.TemplateRealizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util;

import java.text.ParseException;
import java.util.Map;

/** Fills templates: each $NAME (letters, digits, _) is replaced by the text of its parameter. */
public class TemplateRealizer {
    /** "$$" gives "$"; a name with no parameter is a ParseException at its offset. */
    public static String realizeTemplate(String template, Map parameters) throws ParseException {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '$') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 < template.length() && template.charAt(i + 1) == '$') {
                out.append('$');
                i += 2;
                continue;
            }
            int end = i + 1;
            while (end < template.length() && (Character.isLetterOrDigit(template.charAt(end)) || template.charAt(end) == '_'))
                end++;
            String name = template.substring(i + 1, end);
            if (name.isEmpty() || !parameters.containsKey(name))
                throw new ParseException("Unknown template parameter: $" + name, i);
            out.append(parameters.get(name));
            i = end;
        }
        return out.toString();
    }
}
