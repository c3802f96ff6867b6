/*
 * Equips a text component with sticky notes. install creates a notes manager, stores it under the
 * "sticky-notes" client property, gives it a popup menu factory, and adds a visibility menu
 * element and two actions to the component. The actions, menu items and popup entries here, and
 * ColorMenuItem, fetch the manager from that client property rather than holding their own
 * reference. The popup offers deleting the selected note and recolouring it from fifteen colour
 * swatches.
 */
package designer.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.sticky.DefaultStickyNotes;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

public class StickyNotesFeature
{

	//---------------------------------------------------------------------------------------------	
	//	Install
	//---------------------------------------------------------------------------------------------	

	public static void install (final JTextComponent textComponent)
	{
		final StickyNotesManager stickyNotesManager = new StickyNotesManager (new DefaultStickyNotes());			
		stickyNotesManager.install (textComponent);
		
		// Must be stored before the popup menu and the switch-visible action are set up, since
		// both read it back from the client property.
		textComponent.putClientProperty ("sticky-notes", stickyNotesManager);
		// Stores a menu element factory rather than a menu item; each createMenuElement call
		// builds a new item.
		textComponent.putClientProperty ("sticky-notes-visible-menu", stickyNotesVisibleMenu (textComponent));
				
		installStickyNotesPopupMenu (textComponent);
		
		ActionMap actionMap = textComponent.getActionMap(); 		
		actionMap.put ("sticky-notes-switch-visible", switchVisibleAction (textComponent));				
		actionMap.put ("new-sticky-note", newStickyNoteAction (textComponent));
	}

	private static Action newStickyNoteAction (final JTextComponent textComponent)
	{
		return new ExtendedAction	 
			(	"Dodaj sticky note",
				new Property ("SmallIcon", ResourceManager.getIcon ("actions/new-sticky-note.gif")),
				new Property ("MenuItemIcon", ResourceManager.getIcon ("actions/new-sticky-note.gif"))
			)
			{
				public void actionPerformed (ActionEvent e)
				{
					// Does nothing while the component is disabled. Without a caret (position -1),
					// the note is anchored at offset 0.
					if (textComponent.isEnabled())
					{
						int caretPos = textComponent.getCaretPosition();
						if (caretPos == -1) 
							caretPos = 0;
							
						StickyNotesManager stickyNotesManager = (StickyNotesManager)
							textComponent.getClientProperty ("sticky-notes");
						// The new note has empty text and is added for the component's current
						// document before its editor is opened.
						StickyNote stickyNote = new StickyNote ("", caretPos);
						stickyNote.setColor (DEFAULT_STICKY_NOTE_COLOR);
						stickyNotesManager.getStickyNotes().add (textComponent.getDocument(), 
							stickyNote);
						stickyNotesManager.editStickyNote (stickyNote);
					}	
				}	
			};
	}

	private static MenuCapable stickyNotesVisibleMenu (final JTextComponent textComponent)
	{
		return new MenuCapable()
			{
				public JMenuItem createMenuElement()
				{
					final StickyNotesManager stickyNotesManager = (StickyNotesManager)
						textComponent.getClientProperty ("sticky-notes");
							
					final JCheckBoxMenuItem item = new JCheckBoxMenuItem ("Pokaż sticky notes");
					item.setBorder (new EmptyBorder (0, 10, 0, 0));
					
					// Keeps the check box and the manager's "visible" property in step in both
					// directions: clicks set visibility, and visibility events set the check mark.
					class ItemHandler implements PropertyChangeListener, ActionListener
					{
						public void propertyChange (PropertyChangeEvent e)
						{
							item.setSelected (stickyNotesManager.isVisible());
						}
						
						public void actionPerformed (ActionEvent e)
						{
							stickyNotesManager.setVisible (item.isSelected());
						}
					}	
					
					ItemHandler itemHandler = new ItemHandler();

					// Called with null to set the initial check mark from the manager's current
					// visibility.
					itemHandler.propertyChange (null);
					item.addActionListener (itemHandler);
					// Each created item registers its own listener with the manager.
					stickyNotesManager.addPropertyChangeListener ("visible", itemHandler);
					
					return item;
				}		
			};
	}

	private static Action switchVisibleAction (JTextComponent textComponent)
	{
		StickyNotesManager stickyNotesManager = (StickyNotesManager)
			textComponent.getClientProperty ("sticky-notes");
		SwitchVisibleAction switchVisibleAction = new SwitchVisibleAction (stickyNotesManager);
		// Called with null so the action takes its enabled state, icon and description from the
		// manager before any event arrives.
		switchVisibleAction.propertyChange (null);
		stickyNotesManager.addPropertyChangeListener (switchVisibleAction);
		return switchVisibleAction;
	}

	private static void installStickyNotesPopupMenu (JTextComponent textComponent)
	{
		StickyNotesManager stickyNotesManager = 
			(StickyNotesManager)textComponent.getClientProperty ("sticky-notes");
			
		// The factory invokes createStickyNotesPopupMenu by name, with the text component as its
		// argument, so that public static method's name and parameter must stay as they are.
		stickyNotesManager.setPopupMenu (Dynamic.factory
			(	new StaticInvocation (StickyNotesFeature.class,
					"createStickyNotesPopupMenu"),
				new Object[] { textComponent }
			));
	}

	//---------------------------------------------------------------------------------------------	
	//	Various submenu creators
	//---------------------------------------------------------------------------------------------	

	public static JPopupMenu createStickyNotesPopupMenu (final JTextComponent textComponent)
	{
		Action deleteItem = new ExtendedAction ("&Usuń")
		{
			public void actionPerformed (ActionEvent e)
			{
				StickyNotesManager stickyNotesManager = (StickyNotesManager)
					textComponent.getClientProperty ("sticky-notes");
				StickyNote stickyNote = stickyNotesManager.getSelectedStickyNote();
				if (stickyNote != null)
					stickyNotesManager.getStickyNotes().remove (textComponent.getDocument(), stickyNote);
			}
		};
			
		// Five base colours are each brightened twice with Color.brighter, which divides each
		// component by 0.7 and caps it at 255. Example: yellow (255, 255, 100) becomes (255, 255,
		// 142) and then (255, 255, 202); gray 128 becomes 182 and then 255, so its extra-light
		// shade is white.
		Color yellow = new Color (255, 255, 100);
		Color pink = new Color (255, 100, 90);
		Color blue = new Color (100, 100, 255);
		Color green = new Color (100, 255, 60);
		Color gray = new Color (128, 128, 128);

		Color yellowLight = yellow.brighter();
		Color yellowExtraLight = yellowLight.brighter();
		Color pinkLight = pink.brighter();
		Color pinkExtraLight = pinkLight.brighter();
		Color blueLight = blue.brighter();
		Color blueExtraLight = blueLight.brighter();
		Color greenLight = green.brighter();
		Color greenExtraLight = greenLight.brighter();
		Color grayLight = gray.brighter();
		Color grayExtraLight = grayLight.brighter();

		// The first element is the submenu title string, followed by the fifteen colour items.
		Object colorMenu = new Object[]
			{ "&Kolor"
			, changeStickyNoteColorMenuItem (textComponent, yellow)
			, changeStickyNoteColorMenuItem (textComponent, yellowLight)
			, changeStickyNoteColorMenuItem (textComponent, yellowExtraLight)
			, changeStickyNoteColorMenuItem (textComponent, pink)
			, changeStickyNoteColorMenuItem (textComponent, pinkLight)
			, changeStickyNoteColorMenuItem (textComponent, pinkExtraLight)
			, changeStickyNoteColorMenuItem (textComponent, blue)
			, changeStickyNoteColorMenuItem (textComponent, blueLight)
			, changeStickyNoteColorMenuItem (textComponent, blueExtraLight)
			, changeStickyNoteColorMenuItem (textComponent, green)
			, changeStickyNoteColorMenuItem (textComponent, greenLight)
			, changeStickyNoteColorMenuItem (textComponent, greenExtraLight)
			, changeStickyNoteColorMenuItem (textComponent, gray)
			, changeStickyNoteColorMenuItem (textComponent, grayLight)
			, changeStickyNoteColorMenuItem (textComponent, grayExtraLight)
			};
		 
		return GUIUtils.createPopupMenu (new Object[] 
			{ deleteItem
			, colorMenu 
			});
	}
	
	//---------------------------------------------------------------------------------------------	
	//	Color menu item
	//---------------------------------------------------------------------------------------------	

	static Icon createIcon (final Color color, final int size)
	{
		// Paints a solid square of the given colour at the icon's origin; width and height both
		// equal size.
		return new Icon()
			{
				public void paintIcon (Component c, Graphics g, int x, int y)
				{
					g.setColor (color);
					g.fillRect (x, y, size, size);
				}
					
				public int getIconWidth()
				{
					return size;
				}
				
				public int getIconHeight()
				{
					return size;
				}
			};
	}
		
	private static JMenuItem changeStickyNoteColorMenuItem (JTextComponent textComponent, Color color)
	{
		return new ColorMenuItem (color, textComponent);
	}
		
	//---------------------------------------------------------------------------------------------	

	public static final Color DEFAULT_STICKY_NOTE_COLOR = new Color (255, 255, 200);
}
