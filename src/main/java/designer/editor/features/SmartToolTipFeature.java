/*
 * Gives a text component tool tips that describe the token under the mouse, by storing a resolver
 * under the "tool-tip-resolver" client property. The resolver finds the syntax token at the mouse
 * position. For object-reference and function tokens it asks the DescriptionResolver for the text;
 * every other position gets no tool tip.
 */
package designer.editor.features;

import designer.util.DescriptionResolver;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

//*************************************************************************************************

public class SmartToolTipFeature
{
	public static void install (JTextComponent textComponent, final DescriptionResolver describer)
	{
		//---------------------------------------------------------------------------------------------	
		//	Tool tip text resolver
		//---------------------------------------------------------------------------------------------	

		class DefaultResolver implements ToolTipResolver
		{
			public String getToolTipText (MouseEvent cause)
			{
				TokenInfo tokenInfo = getTokenInfo (cause);
				
				if (tokenInfo != null)
				{	
					String tokenStyle = tokenInfo.getTokenStyle();
					
					if (tokenStyle.equals ("ObjectReference"))
					{
						// Drops the first two characters of the token text and parses the rest as
						// the object id.
						Long objectId = new Long (tokenInfo.getTokenText().substring (2));
						return describer.describe ("object", objectId);
					}	
					else
					if (tokenStyle.equals ("PalioFunction"))
					{
						// Drops the first character of the token text to get the function name.
						String palioFunctionName = tokenInfo.getTokenText().substring (1);
						return describer.describe ("function", palioFunctionName);
					}	
				}	
				
				return null;
			}

			TokenInfo getTokenInfo (MouseEvent cause)
			{
				JTextComponent component = (JTextComponent)cause.getSource();
				SyntaxDocument document = (SyntaxDocument)component.getDocument();
				
				// Without a tokenizer there is no token information to look up.
				if (document.getTokenizer() == null)
					return null;
					
				try
				{	
					Point point = cause.getPoint();
					int pos = component.viewToModel (point);
					if (pos == -1) return null;
					
					// viewToModel returns the nearest position even when the mouse is above or
					// below any text, so the point must also fall within that character's line
					// height. Example: a character box at y 40 with height 16 accepts y 40 to 55,
					// while y 60 gives no tool tip.
					Rectangle charRect = component.modelToView (pos);
					if (point.y < charRect.y || point.y >= charRect.y + charRect.height)
						return null;
					
					return document.getTokenInfoForPosition (pos);		
				}
				catch (BadLocationException e)
				{
				}
				
				return null;
			}
		}

		//---------------------------------------------------------------------------------------------	
		//	Install
		//---------------------------------------------------------------------------------------------	

		textComponent.putClientProperty ("tool-tip-resolver", new DefaultResolver());
		textComponent.setToolTipText (""); // so that tool tips get activated
	}



}

//*************************************************************************************************
