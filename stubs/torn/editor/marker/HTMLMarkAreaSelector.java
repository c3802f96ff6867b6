/* Stand-in for torn.editor.marker.HTMLMarkAreaSelector of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;

/** Marks the closing tag of the opening tag at the offset, or the opening tag of a closing one. */
public class HTMLMarkAreaSelector implements MarkAreaSelector {
    public Fragment getFragmentToMark(Document document, int offset) {
        if (!(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null)
            return null;
        TagInfo tag = TagParser.findComplementaryTag(TagParser.getTagWalkerForPosition((SyntaxDocument) document, offset));
        return tag == null ? null : new Fragment(tag.getTagStartOffset(), tag.getTagEndOffset() - tag.getTagStartOffset());
    }
}
