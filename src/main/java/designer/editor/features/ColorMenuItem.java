/*
 * Shows a 16-pixel colour swatch as a menu item and, when chosen, recolours the sticky note
 * currently selected in the text component's sticky-notes manager.
 */
package designer.editor.features;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;

final class ColorMenuItem extends JMenuItem implements ActionListener
{
	private final Color color;
	private final JTextComponent textComponent;
	
	ColorMenuItem (Color color, JTextComponent textComponent)
	{
		this.color = color;
		this.textComponent = textComponent;
		setIcon (StickyNotesFeature.createIcon (this.color, 16));
		addActionListener (this);
	}
					
	public void actionPerformed (ActionEvent e)
	{
		// The manager is looked up on every click from the client property that
		// StickyNotesFeature.install sets; with no selected note the click does nothing.
		StickyNotesManager stickyNotesManager = (StickyNotesManager)
			textComponent.getClientProperty ("sticky-notes");
		StickyNote stickyNote = stickyNotesManager.getSelectedStickyNote();
		if (stickyNote != null)
			stickyNote.setColor (this.color);
	}

	/**
	 * Minimum and preferred size are both fixed at 36 by 24 pixels, leaving room around the
	 * 16-pixel swatch.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension (36, 24);
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension (36, 24);
	}
}
