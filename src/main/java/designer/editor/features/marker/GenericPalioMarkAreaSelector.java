/*
 * Picks what to mark by the style of the token at the offset. For HTML or plain text it tries
 * parenthesis matching and falls back to HTML tag matching. Every other style, including operators
 * and keywords, accepts only a parenthesis pair whose opening token has the same style as the
 * token at the offset. The two selectors are shared static instances, configured once in the
 * static initializer.
 */
package designer.editor.features.marker;

import designer.editor.features.util.SyntaxUtils;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.marker.BracketMarkAreaSelector;
import torn.editor.marker.HTMLMarkAreaSelector;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class GenericPalioMarkAreaSelector implements MarkAreaSelector {

  private static final HTMLMarkAreaSelector htmlMarkAreaSelector = new HTMLMarkAreaSelector();
  private static final BracketMarkAreaSelector bracketMarkAreaSelector = new BracketMarkAreaSelector();

  static {
    bracketMarkAreaSelector.setBrackets(new char[]{'(', ')'});
  }

  public Fragment getFragmentToMark(Document document, int offset) {
    if(!(document instanceof SyntaxDocument) || ((SyntaxDocument)document).getTokenizer() == null)
      return null;

    final SyntaxDocument sd = (SyntaxDocument) document;
    final TokenInfo ti = sd.getTokenInfoForPosition(offset);

    if (SyntaxUtils.isHTMLStyle(ti.getTokenStyle()) || ti.getTokenStyle() == "NormalText") {
      String style = ti.getTokenStyle();
      Fragment f = bracketMarkAreaSelector.getFragmentToMark(sd, offset);
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != style)
        return htmlMarkAreaSelector.getFragmentToMark(sd, offset);
      else
        return f;
    }
    else if (ti.getTokenStyle() == "Operator") {
      Fragment f = bracketMarkAreaSelector.getFragmentToMark(sd, offset);
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != "Operator")
        return null;
      else
        return f;
    }
    else {
      // Keyword tokens also land here, so begin/end pairs are not matched, only parentheses.
      String style = ti.getTokenStyle();
      Fragment f = bracketMarkAreaSelector.getFragmentToMark(sd, offset);
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != style)
        return null;
      else
        return f;
    }
  }
}
