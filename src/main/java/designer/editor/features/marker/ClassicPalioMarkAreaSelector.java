/*
 * Picks what to mark by the style of the token at the offset. For HTML or plain text it tries
 * parenthesis matching and falls back to HTML tag matching. Operator and other styles accept only
 * a parenthesis pair whose opening token has the same style. Keyword tokens go to begin/end block
 * matching. The three selectors are shared static instances, and the bracket pair is set once in
 * the static initializer.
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

public class ClassicPalioMarkAreaSelector implements MarkAreaSelector {

  private static final BeginEndMarkAreaSelector beginEndMarkAreaSelector = new BeginEndMarkAreaSelector();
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
      // The style check keeps a match inside one kind of text. If the paired parenthesis starts in
      // a token of another style, the HTML tag selector is tried instead.
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != style)
        return htmlMarkAreaSelector.getFragmentToMark(sd, offset);
      else
        return f;
    }
    else if (ti.getTokenStyle() == "Operator") {
      Fragment f = bracketMarkAreaSelector.getFragmentToMark(sd, offset);
      // An operator-styled parenthesis only pairs with another operator-styled one; otherwise
      // nothing is marked.
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != "Operator")
        return null;
      else
        return f;
    }
    else if (ti.getTokenStyle() == "Keyword") {
      // Block keywords such as begin, if, loop and end are matched by the block selector, not by
      // brackets.
      return beginEndMarkAreaSelector.getFragmentToMark(sd, offset);
    }
    else {
      String style = ti.getTokenStyle();
      Fragment f = bracketMarkAreaSelector.getFragmentToMark(sd, offset);
      if (f == null || sd.getTokenInfoForPosition(f.getStartOffset()).getTokenStyle() != style)
        return null;
      else
        return f;
    }
  }

}
