/*
 * Supplies the text to insert after a just-typed PL/SQL "end" keyword. When that end closes an if
 * or loop block, it returns a space followed by the opener word; otherwise it returns null. The
 * public method takes the token just before the caret, and the private method checks it.
 */
package designer.editor.features.autotext;

import designer.editor.features.util.PLSQLUtils;

import javax.swing.text.Document;

import torn.editor.autotext.AutoTextGenerator;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 * 'End' autoclose.
 */
public class PLSQLStatementCloser implements AutoTextGenerator {

  public String getAutoText(Document d, int offs) {
    if (!(d instanceof SyntaxDocument) || ((SyntaxDocument) d).getTokenizer() == null)
			return null;
    return getAutoText( ((SyntaxDocument) d).getTokenWalkerForPosition(offs-1), offs);
	}


	private static String getAutoText(TokenWalker tw, int offs) {
    // The token must end at or before the caret. If the caret sits inside a longer word, nothing
    // is inserted.
    if (tw.getTokenStartOffset() + tw.getTokenLength() > offs)
      return null;

    // is end?
    if (!PLSQLUtils.isKeyword(tw, "end"))
      return null;

    // end begin style
    if (PLSQLUtils.getEndStyle(tw) != "begin")
      return null;

    // begin loop style
    String begin = PLSQLUtils.findBeginStyle(tw);
    if (!"loop".equalsIgnoreCase(begin) && !"if".equalsIgnoreCase(begin))
      return null;

    // The opener keeps the case found in the text, so an opening "LOOP" yields " LOOP".
    return new StringBuffer().append(' ').append(begin).toString();
  }

}
