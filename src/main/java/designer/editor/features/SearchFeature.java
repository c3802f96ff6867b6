/*
 * Provides find, find-next, search-and-replace and go-to-line actions for one text component, each
 * with a keyboard shortcut and icon. The three dialogs are built lazily on first use, then kept
 * and reshown. Find-next repeats the search of whichever of the find or replace dialogs was opened
 * last. Whenever either search pane reports a new matched text, the class stores it and
 * republishes it as its own "matchedText" property for outside listeners.
 */
package designer.editor.features;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.editor.search.FindTextPane;
import torn.editor.search.MatchedTextResolver;
import torn.editor.search.Search;
import torn.editor.search.SearchAndReplacePane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class SearchFeature
{
	//---------------------------------------------------------------------------------------------	
	//	Actions
	//---------------------------------------------------------------------------------------------	

	public final Action findTextAction = new GenericAction	 
			(	"Znajdź",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_F, InputEvent.CTRL_MASK)),
				new Property("SmallIcon", ResourceManager.getIcon ("actions/find-text.gif")),
				new Property("MenuItemIcon", ResourceManager.getIcon ("actions/find-text.gif")),
				new MethodInvocation (this, "findText")
			);

	public final Action findNextAction = new GenericAction	 
			(	"Znajdź &następny",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_F3, 0)),
				new Property("SmallIcon", ResourceManager.getIcon ("actions/find-next.gif")),
				new Property("MenuItemIcon", ResourceManager.getIcon ("actions/find-next.gif")),
				new MethodInvocation (this, "findNext")
			);

	public final Action searchAndReplaceAction = new GenericAction	 
			(	"Znajdź i z&mień",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_R, InputEvent.CTRL_MASK)),
				new Property("SmallIcon", ResourceManager.getIcon ("actions/search-and-replace.gif")),
				new Property("MenuItemIcon", ResourceManager.getIcon ("actions/search-and-replace.gif")),
				new MethodInvocation (this, "searchAndReplace")
			);

	public final Action goToLineAction = new GenericAction	 
			(	"Przejdź do &linii",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_G, InputEvent.CTRL_MASK)),
				new Property("SmallIcon", ResourceManager.getIcon ("actions/go-to-line.gif")),
				new Property("MenuItemIcon", ResourceManager.getIcon ("actions/go-to-line.gif")),
				new MethodInvocation (this, "goToLine")
			);

	//---------------------------------------------------------------------------------------------	
	//	Search
	//---------------------------------------------------------------------------------------------	

	private final JTextComponent textComponent;
	/**
	 * Set by findText and searchAndReplace and read by findNext to pick which dialog to repeat. It
	 * starts true, so find-next first targets the find dialog.
	 */
	private boolean searchNextChoosesFindText = true;
	
	public SearchFeature (JTextComponent textComponent)
	{
		this.textComponent = textComponent;
	}
	
	private JDialog findTextDialog = null;
	private JDialog searchAndReplaceDialog = null;
	private JDialog goToLineDialog = null;
		
	/**
	 * Builds the dialog only once, owned by the text component's window. The matched-text listener
	 * and the use-selected-text feature are therefore attached a single time, and later calls
	 * return the same dialog.
	 */
	private JDialog getFindTextDialog()
	{
		if (findTextDialog == null)
		{
			findTextDialog = Search.createFindTextDialog 
				(	(Frame)SwingUtilities.windowForComponent (textComponent),
					"Znajdź tekst", textComponent, true
				);

			final FindTextPane findTextPane = (FindTextPane)findTextDialog.getContentPane();
			
			// Forwards each change of the pane's matched text to this object's own matchedText
			// property.
			findTextPane.addPropertyChangeListener ("matchedText", new PropertyChangeListener()
				{
					public void propertyChange (PropertyChangeEvent event)
					{
						setMatchedText (findTextPane.getMatchedText());
					}
				});
				
			Search.installUseSelectedTextFeature ((FindTextPane)findTextDialog.getContentPane(), textComponent);
			findTextDialog.pack();
			GUIUtils.centerOnScreen (findTextDialog);
		}	
		
		return findTextDialog;
	}

	private JDialog getSearchAndReplaceDialog()
	{
		if (searchAndReplaceDialog == null)
		{
			searchAndReplaceDialog = Search.createSearchAndReplaceDialog 
				(	(Frame)SwingUtilities.windowForComponent (textComponent),
					"Szukaj i zamień", textComponent, true
				);
				
			final SearchAndReplacePane searchAndReplacePane = (SearchAndReplacePane)searchAndReplaceDialog.getContentPane();
			
			searchAndReplacePane.addPropertyChangeListener ("matchedText", new PropertyChangeListener()
				{
					public void propertyChange (PropertyChangeEvent event)
					{
						setMatchedText (searchAndReplacePane.getMatchedText());
					}
				});
				
			Search.installUseSelectedTextFeature (
				(SearchAndReplacePane)searchAndReplaceDialog.getContentPane(), textComponent);
				
			searchAndReplaceDialog.pack();
			GUIUtils.centerOnScreen (searchAndReplaceDialog);
		}	
		
		return searchAndReplaceDialog;
	}

	public void findText()
	{
		searchNextChoosesFindText = true;
		getFindTextDialog().show();
	}

	public void searchAndReplace()
	{
		searchNextChoosesFindText = false;
		getSearchAndReplaceDialog().show();
	}

	/**
	 * Does nothing until the chosen dialog has been opened at least once, since before that there
	 * is no earlier search to repeat.
	 */
	public void findNext()
	{
		if (searchNextChoosesFindText)	
		{
			if (findTextDialog != null)
				((FindTextPane)findTextDialog.getContentPane()).repeatSearch();
		}	
		else
		{
			if (searchAndReplaceDialog != null)
				((SearchAndReplacePane)searchAndReplaceDialog.getContentPane()).repeatSearch();
		}	
	}

	/**
	 * Built once, like the search dialogs, but with no matched-text listener.
	 */
	private JDialog getGoToLineDialog()
	{
		if (goToLineDialog == null)
		{
			goToLineDialog = Search.createGoToLineDialog 
				(	(Frame)SwingUtilities.windowForComponent (textComponent),
					"Przejdź do linii", textComponent
				);
				
			goToLineDialog.pack();
			GUIUtils.centerOnScreen (goToLineDialog);
		}	
		
		return goToLineDialog;
	}

	public void goToLine()
	{
		getGoToLineDialog().show();
	}	
	
	//---------------------------------------------------------------------------------------------	
	//	Matched text property
	//---------------------------------------------------------------------------------------------	
	
	private MatchedTextResolver matchedText;
	/**
	 * Created on the first addPropertyChangeListener call; while it is null, no events are fired.
	 */
	private PropertyChangeSupport propertyChangeSupport;
	
	public MatchedTextResolver getMatchedText()
	{
		return matchedText;
	}
	
	public void addPropertyChangeListener (String propertyName, PropertyChangeListener listener)
	{
		if (propertyChangeSupport == null) propertyChangeSupport = new PropertyChangeSupport (this);
		propertyChangeSupport.addPropertyChangeListener (propertyName, listener);
	}
	
	public void removePropertyChangeListener (String propertyName, PropertyChangeListener listener)
	{
		if (propertyChangeSupport == null) return;
		propertyChangeSupport.removePropertyChangeListener (propertyName, listener);
	}
	
	/**
	 * Replaces the stored resolver and notifies listeners. An identical reference is ignored, so
	 * reporting the same resolver again causes no event.
	 */
	private void setMatchedText (MatchedTextResolver newValue)
	{
		if (matchedText == newValue) return;
		MatchedTextResolver oldValue = this.matchedText;
		this.matchedText = newValue;
		if (propertyChangeSupport != null)
			propertyChangeSupport.firePropertyChange ("matchedText", oldValue, newValue);
	}
}
