/*
 * Works out which PL/SQL block (loop, if or begin) is open at a token walker's position by
 * stepping through the token stream. findBeginStyle walks backwards over keywords and returns the
 * opener of the innermost block that no "end" has closed, or null if it reaches the start or an
 * HTML-styled token first. isPrecededByEnd and getEndStyle peek at the nearest token before or
 * after that is not a comment or script text, then step the walker back to where it began.
 */
package designer.editor.features.util;

import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenWalker;

public class PLSQLUtils {

	public static final String LOOP = "loop";
	public static final String BEGIN = "begin";
	public static final String IF = "if";

	/**
	 * True only when the token is styled "Keyword" and its text matches, ignoring case.
	 */
	public static boolean isKeyword(TokenInfo token, String tokenText) {
		return token.getTokenStyle() == "Keyword" && tokenText.equalsIgnoreCase(token.getTokenText());
	}

	/**
	 * Tells whether an if/loop keyword is the closing half of "end if" or "end loop" rather than
	 * an opener.
	 */
	public static boolean isPrecededByEnd(TokenWalker scriptWalker) {
		int d = 0; 
		while(true) {
			if(!scriptWalker.previous()) {
				next(scriptWalker, d);
				return false;
			}
			// d counts only moves that succeeded, so next(d) undoes exactly those steps.
			d++;
			if(isIgnorable(scriptWalker))
				continue;
			boolean result = scriptWalker.getTokenStyle() == "Keyword" && "end".equalsIgnoreCase(scriptWalker.getTokenText()); 
			next(scriptWalker, d);
			return result;
		}
	}

	public static boolean isIgnorable(TokenInfo scriptWalker) {
		String tokenStyle = scriptWalker.getTokenStyle();
		return tokenStyle == "Comment" || tokenStyle == "ScriptText";
	}

	/**
	 * Reads the word after an "end": "if" gives IF, "loop" gives LOOP, and anything else, or the
	 * end of the stream, gives BEGIN.
	 */
	public static String getEndStyle(TokenWalker scriptWalker) {
		int d = 0;
		while(true) {
			if(!scriptWalker.next()) {
				previous(scriptWalker, d);
				return BEGIN;
			}
			d++;
			if(isIgnorable(scriptWalker))
				continue;
			String endStyle;
			if(scriptWalker.getTokenStyle() == "Keyword") {
				String text = scriptWalker.getTokenText();
				if(IF.equalsIgnoreCase(text))
					endStyle = IF;
				else if(LOOP.equalsIgnoreCase(text))
					endStyle = LOOP;
				else
					endStyle = BEGIN;
			} else {
				endStyle = BEGIN;
			}
			previous(scriptWalker, d);
			return endStyle;
		}
	}


	public static String findBeginStyle(TokenWalker tokenWalker) {
		return findBeginStyle(tokenWalker, null);
	}

	/**
	 * A non-null interestingWord means the opener found must be that word, otherwise null. Trace
	 * "begin loop x; end loop; |": going back, "loop" is preceded by "end", so the recursive call
	 * consumes the inner "loop". The outer loop then continues and returns "begin".
	 */
	private static String findBeginStyle(TokenWalker scriptWalker, String interestingWord) {
		while(scriptWalker.previous()) {
			String tokenStyle = scriptWalker.getTokenStyle();
			if(SyntaxUtils.isHTMLStyle(tokenStyle))
				return null;		// I assume that this is not the time to complete a PLSQL token.
			if(tokenStyle == "Keyword") {
				String word = scriptWalker.getTokenText();
				String style;
				if((style = blockOpener(word)) != null) {
					if((style == IF || style == LOOP) && isPrecededByEnd(scriptWalker)) {
						// Steps back to the "end" keyword so the nested search starts before it.
						do {
							scriptWalker.previous();
						} while(scriptWalker.getTokenStyle() != "Keyword");
						if(findBeginStyle(scriptWalker, style) == null)
							return null;
						continue;
					}
					if(interestingWord != null && !interestingWord.equalsIgnoreCase(word))
						return null;
					return word;
				}
				// Any other "end" is matched by a recursive search for the block kind getEndStyle
				// reports, and a failure there ends the whole search.
				if("end".equalsIgnoreCase(word) && findBeginStyle(scriptWalker, getEndStyle(scriptWalker)) == null)
					return null;
			}
		}
		return null;
	}

	public static String blockOpener(String str) {
		return "loop".equalsIgnoreCase(str) ? LOOP : ("if".equalsIgnoreCase(str) ? IF : ("begin"
				.equalsIgnoreCase(str) ? BEGIN : null));
	}

	/**
	 * Undoes d forward moves.
	 */
	private static void previous(TokenWalker scriptWalker, int d) {
		for(d--; d >= 0; d--)
			scriptWalker.previous();

	}

	/**
	 * Undoes d backward moves.
	 */
	private static void next(TokenWalker scriptWalker, int d) {
		for(d--; d >= 0; d--)
			scriptWalker.next();

	}

}
