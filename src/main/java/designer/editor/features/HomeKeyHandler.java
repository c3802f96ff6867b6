/*
 * Moves the caret for the Home key. With the smart behaviour on, it jumps to the first
 * non-whitespace character of the caret's line, or to the line start if the caret is already
 * there; with it off, it goes straight to the line start. The enabled flag is read from the
 * preference each time preferenceChange runs, and SmartHomeKeyFeature calls that once before
 * binding this action.
 */
package designer.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

class HomeKeyHandler extends AbstractAction implements PreferenceChangeListener
{
	/**
	 * Stays false, the Java default, until preferenceChange is first called.
	 */
	boolean enabled;
	
	private final Preferences preferences;
	private final JTextComponent textComponent;
	
	HomeKeyHandler (Preferences preferences, JTextComponent textComponent)
	{
		this.preferences = preferences;
		this.textComponent = textComponent;
	}	
	
	//	We subscribe to the PreferenceChangeEvent sent by the `preferences` engine and react by
	//	updating the `enabled` field. Therefore it will be changed only when preferences change.

	public void preferenceChange (PreferenceChangeEvent e)
	{
		this.enabled = this.preferences.getBoolean ("smart-home-key-enabled", true);			
	}

	public void actionPerformed (ActionEvent ev)
	{
		int pos = textComponent.getCaretPosition();
		if (pos == -1) return;
		
		Document doc = textComponent.getDocument ();
		Element map = doc.getDefaultRootElement ();
		int index = map.getElementIndex (pos);
		Element line = map.getElement (index);
		
		if (!enabled)
		{
			textComponent.setCaretPosition (line.getStartOffset());
			return;
		}	
		
		Segment segment = SegmentCache.getSegment();
		
		try
		{
			int startOffset = line.getStartOffset ();
			int endOffset = line.getEndOffset ();
			// The line text runs to the line's end offset, which includes the line break, hence
			// the newline case in getFirstWordChar.
			doc.getText (startOffset, endOffset - startOffset, segment);
			
			int i = getFirstWordChar (segment);
			
			// Example: a line starting at offset 10 with four leading spaces gives i = 4; a caret
			// at 20 moves to 14, and a caret already at 14 moves back to 10. A blank line (i = -1)
			// or an unindented line (i = 0) always goes to the line start.
			int newPos = (i > 0 && pos != startOffset + i) ? startOffset + i : startOffset;
			textComponent.setCaretPosition (newPos);
		}
		catch (BadLocationException e)
		{
		}
		finally
		{
			// The segment goes back to the cache even when getText fails; a BadLocationException
			// leaves the caret where it was.
			SegmentCache.releaseSegment (segment);
		}		
	}
	
	/**
	 * Returns the offset, relative to the segment start, of the first character that is not a
	 * space, tab or newline, or -1 if there is none.
	 */
	int getFirstWordChar (Segment segment)
	{
		char[] chars = segment.array;
		int index = segment.offset;
		int endIndex = segment.offset + segment.count;
		
		for (;;)
		{
			if (index >= endIndex)
				return -1;

			switch (chars [index])
			{
				case ' ': case '\t': case '\n':
					//	this is a whitespace character, search continues
					index++;
					break;

				default:
					//	a non-whitespace character, search stops
					return index - segment.offset;
			}
		}
	}
}
