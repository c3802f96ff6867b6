/*
 * Sorts token style names into HTML and PL/SQL. It checks a fixed set of HTML style names first,
 * then checks whether the named Style resolves to the "Common" parent (HTML) or the "Script"
 * parent (PL/SQL) in the given StyleContext.
 */
package designer.editor.features.util;

import java.util.HashSet;

import javax.swing.text.Style;
import javax.swing.text.StyleContext;

public class SyntaxUtils {

	private static HashSet htmlStyles = new HashSet(17);
	static {
		htmlStyles.add("AttributeEquals");
		htmlStyles.add("AttributeName");
		htmlStyles.add("AttributeValue");
		htmlStyles.add("CharacterReference");
		htmlStyles.add("Entity");
		htmlStyles.add("TagMarker");
		htmlStyles.add("TagName");
	}

	public static boolean isHTMLStyle(String token) {
		return htmlStyles.contains(token);
	}

	public static boolean isHTMLStyle(StyleContext tokenContext, String tokenStyle) {
		if(htmlStyles.contains(tokenStyle))
			return true;
		Style style = tokenContext.getStyle(tokenStyle);
		// A name outside the set still counts as HTML when its parent style is "Common".
		return style.getResolveParent() == tokenContext.getStyle("Common");
	}

	public static boolean isPLSQLStyle(StyleContext tokenContext, String tokenStyle) {
		if(htmlStyles.contains(tokenStyle))
			return false;
		Style style = tokenContext.getStyle(tokenStyle);
		return style.getResolveParent() == tokenContext.getStyle("Script");
	}

}
