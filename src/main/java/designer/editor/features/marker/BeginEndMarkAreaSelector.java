/*
 * Finds the PL/SQL keyword that pairs with the block keyword at an offset, so the pair can be
 * marked. From an opener it scans forward for the matching end. From an end, or from the if or
 * loop after an end, it scans backward for the opener. Nested blocks are skipped by recursive
 * calls that move the shared TokenWalker onto the nested partner, so the outer loop resumes past
 * them. Any HTML-styled token, or a mismatched opener, ends the search with null.
 */
package designer.editor.features.marker;

import designer.editor.features.util.PLSQLUtils;
import designer.editor.features.util.SyntaxUtils;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

public class BeginEndMarkAreaSelector implements MarkAreaSelector {

	public Fragment getFragmentToMark(Document document, int offset) {
		if(!(document instanceof SyntaxDocument) || ((SyntaxDocument)document).getTokenizer() == null)
			return null;
		TokenWalker tw = ((SyntaxDocument)document).getTokenWalkerForPosition(offset);
		return findComplementaryToken(tw);
	}
	
	private static Fragment findComplementaryToken(TokenWalker tw) {
		if(tw.getTokenStyle() != "Keyword")
			return null;
		String op = PLSQLUtils.blockOpener(tw.getTokenText());
		if(op != null) {
			// In "end if" or "end loop", the cursor on the second word is stepped back to the
			// preceding keyword, the end, before the backward search starts.
			if((op == "if" || op == "loop") && PLSQLUtils.isPrecededByEnd(tw)) {
				do { tw.previous(); } while(tw.getTokenStyle() != "Keyword");
				return findBegin(tw, op);
			}
			else
				return findEnd(tw, op);
		}
		else if("end".equalsIgnoreCase(tw.getTokenText()))
			return findBegin(tw, PLSQLUtils.getEndStyle(tw));
			else
				return null;
	}

	private static Fragment findBegin(TokenWalker tw, String op) {
		while(tw.previous()) {
			String style = tw.getTokenStyle();
			if(SyntaxUtils.isHTMLStyle(style))
				return null; // nenechat se oklamat markerem
      else if(style == "Keyword") {
        String t = tw.getTokenText();
        String foundOp = PLSQLUtils.blockOpener(t);
        if(foundOp != null) {
          if((foundOp == "if" || foundOp == "loop") && PLSQLUtils.isPrecededByEnd(tw)) {
            do { tw.previous(); } while(tw.getTokenStyle() != "Keyword");
            // A nested "end if" or "end loop" met while going back is matched first. The recursion
            // leaves tw on its opener, so the scan continues before the nested block.
            if (findBegin(tw, foundOp) == null)
              return null;
          }
          else if(op.equalsIgnoreCase(t))
            return new Fragment(tw.getTokenStartOffset(), tw.getTokenLength());
          else
            return null;
        }
        else if("end".equalsIgnoreCase(t)) {
          // A nested plain end is matched the same way, and the recursion moves tw back past its
          // opener.
          if (findBegin(tw, PLSQLUtils.getEndStyle(tw)) == null)
            return null;
        }
			}
		}
		return null;
	}

	private static Fragment findEnd(TokenWalker tw, String op) {
		while(tw.next()) {
			String style = tw.getTokenStyle();
			if(SyntaxUtils.isHTMLStyle(style))
				return null; // nenechat se oklamat markerem
      else if(style == "Keyword") {
        String t = tw.getTokenText();
        String nestedOp = PLSQLUtils.blockOpener(t);
        if(nestedOp != null) {
          if (findEnd(tw, nestedOp) == null)
            return null;
        }
        else if("end".equalsIgnoreCase(t)) {
          int offset = tw.getTokenStartOffset();
          // For a begin block only the end keyword is marked. Other blocks require the following
          // non-ignorable token to be op, and then the fragment spans both words: for "end loop"
          // at offset 40 it starts at 40 and ends after "loop".
          if(op == "begin") {
            return new Fragment(offset, tw.getTokenLength());
          }
          else {
            do {
              if (!tw.next())
                return null;
            } while (PLSQLUtils.isIgnorable(tw));

            if(PLSQLUtils.isKeyword(tw, op)) {
              int endOffset = tw.getTokenStartOffset()+tw.getTokenLength();
              return new Fragment(offset, endOffset-offset);
            }
            else
              return null;
          }
        }
			}
		}
		return null;
	}

}
