/*
 * Toggles the sticky notes between shown and hidden. It keeps its own icon, description and
 * enabled state matching the manager through property change events.
 */
package designer.editor.features;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import torn.editor.sticky.StickyNotesManager;
import torn.util.ResourceManager;

class SwitchVisibleAction extends AbstractAction implements PropertyChangeListener
{
	private final StickyNotesManager stickyNotesManager;
	
	SwitchVisibleAction (StickyNotesManager stickyNotesManager)
	{
		this.stickyNotesManager = stickyNotesManager;
	}

	public void propertyChange (PropertyChangeEvent e)
	{
		// A null event, used for the first sync, refreshes both parts. The action is enabled only
		// while the manager has content.
		if (e == null || "content".equals (e.getPropertyName()))
			setEnabled (stickyNotesManager.getContent() != null);

		if (e == null || "visible".equals (e.getPropertyName()))
		{
			if (stickyNotesManager.isVisible())
			{
				putValue ("SmallIcon", ResourceManager.getIcon ("small/sticky-notes-visible.gif"));
				putValue ("ShortDescription", "Kliknij aby schować sticky notes");
			}	
			else
			{
				putValue ("SmallIcon", ResourceManager.getIcon ("small/sticky-notes-hidden.gif"));
				putValue ("ShortDescription", "Kliknij aby pokazać sticky notes");
			}	
		}	
	}
			
	public void actionPerformed (ActionEvent e)
	{
		// The icon and description change only when the manager then reports a "visible" property
		// change.
		stickyNotesManager.setVisible (!stickyNotesManager.isVisible());
	}
}
