/* Stand-in for torn.editor.autotext.HTMLTagCloser of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.autotext;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;

/**
 * Closes an HTML element: right after the "&gt;" of an opening tag it gives the closing tag,
 * unless the element is an empty one (br, img...) or the closing tag follows already. A tag not
 * yet finished by its "&gt;" ("&lt;table", "&lt;!"), a declaration ("&lt;!DOCTYPE", "&lt;![CDATA[")
 * and a processing instruction ("&lt;?xml") get none.
 */
public class HTMLTagCloser implements AutoTextGenerator {
    private static final List EMPTY_ELEMENTS = Arrays.asList(new String[] {"area", "base", "br", "col",
            "embed", "hr", "img", "input", "link", "meta", "param", "source", "wbr"});

    public String getAutoText(Document document, int position) {
        if (!(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null || position == 0)
            return null;
        TagInfo tag = TagParser.getTagWalkerForPosition((SyntaxDocument) document, position - 1).current();
        if (tag == null || tag.getTagType() != TagInfo.OPEN_TAG || tag.getTagEndOffset() != position
                || EMPTY_ELEMENTS.contains(tag.getTagName().toLowerCase())
                || tag.getTagName().startsWith("!") || tag.getTagName().startsWith("?"))
            return null;
        String close = "</" + tag.getTagName() + ">";
        try {
            int length = Math.min(close.length(), document.getLength() - position);
            if (!document.getText(position - 1, 1).equals(">") || document.getText(position, length).equalsIgnoreCase(close))
                return null;
        } catch (BadLocationException e) {
            return null;
        }
        return close;
    }
}
