package designer.gui;

import designer.db.DBContext;
import designer.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.acl.Editor;
import torn.acl.Selector;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;
import torn.gui.ButtonPane;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Default {@link Editor} for entities. It wraps
 * editor pane with a button pane (Save, Cancel and extra actions),
 * registers itself as an observer on entities, contains
 * predefined actions etc.
 */
class DefaultEditor implements Editor, ChangeListener, EntityContainerListener, Disposable
{
	final Action saveAction;
	final Action cancelAction;
	final JPanel pane;

	/**
	 * Whether some changes where made in modules
	 * and should be saved or cancelled.
	 * Method {@link #setModified(boolean)} is intended to modify this flag
	 * and it also modifies state of save/cancel actions.
	 *
	 * @see #setModified(boolean)
	 */
	boolean modified;

	/**
	 * Concerns editor module state  -- whether setContent or clearContent
	 * (called when edited item changes) was called and all listeners
	 * should ignore emitted change events.
	 *
	 * @see #setContent(Object)
	 * @see #stopEditing()
	 */
	boolean mutating;


	/**
	 * True while save() commits and reselects; selection events and change notifications are
	 * ignored during that time so saving does not re-enter editing.
	 */
	boolean commiting;


	/**
	 * Container this editor is registered on; it is set once and not moved when the edited item
	 * comes from a different container.
	 */
	EntityContainer listeningTo;


	/**
	 * Item being edited. Can be null when no item is edited -- then all modules
	 * are empty and save/cancel actions should be disabled.
	 */
	Entity editedItem;

	private final Component editorPane;
	private final EditorModule[] modules;
	private final DBContext context;
	private final Selector selector;
	


	DefaultEditor( Action[] extraActions, Component editorPane, EditorModule[] modules, DBContext context, Selector selector )
	{
		this.editorPane = editorPane;
		this.modules = modules;
		this.context = context;
		this.selector = selector;

		// Ctrl+S is the accelerator; the modules validate first (as on leaving with Yes), and a
		// veto from validate or save is swallowed, which leaves the editor modified and the
		// actions enabled.
		saveAction = new ExtendedAction( "Zapisz", new Property( Action.SHORT_DESCRIPTION, "Zapisz zmiany" ), new Property( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_MASK ) ), new Property( Action.SMALL_ICON, ResourceManager.getIcon( "small/save.gif" ) ) )
		{
			public void actionPerformed( ActionEvent ev )
			{
				try
				{
					validate();
					save();
				}

				catch ( VetoException ex )
				{}
			}
		};

		cancelAction = new ExtendedAction( "Anuluj", new Property( Action.SHORT_DESCRIPTION, "Anuluj zmiany (przywr\u00f3\u0107 dane pierwotne)" ), new Property( Action.SMALL_ICON, ResourceManager.getIcon( "actions/undo.gif" ) ) )
		{
			public void actionPerformed( ActionEvent ev )
			{
				cancel();
			}
		};


		this.pane = new JPanel( new java.awt.BorderLayout() );

		modified = false;
		mutating = false;
		commiting = false;
		listeningTo = null;
		editedItem = null;

		saveAction.setEnabled( false );
		cancelAction.setEnabled( false );

		{
			final ButtonPane buttons;
			
			// Extra actions follow Save and Cancel after a separator.
			buttons = GUIUtils.createButtonBar( SwingConstants.HORIZONTAL, 0, true, null, extraActions == null? new Object[] { saveAction, cancelAction }: CollectionUtils.join( new Object[] { saveAction, cancelAction, "-" }, extraActions ) );
			buttons.setButtonMargin( new Insets( 6, 1, 6, 1 ) ); 
			buttons.setMinimumButtonWidth( 70 );
			buttons.setAllButtonsHaveEqualSize( true );
			buttons.setBorder( Borders.empty6Pixels );
			this.pane.add( new SlidePane( buttons ), BorderLayout.NORTH );
		}

		this.pane.add( editorPane, BorderLayout.CENTER );


		// Every module reports edits through stateChanged, which sets the modified flag.
		for ( int i = 0; i < modules.length; i++ )
			modules[ i ].addContentChangeListener( this );
	}


	public void startEditing( Object item )
	{
		// Ignores the reselect done by save() while it commits.
		if ( commiting )
			return;

		if ( item instanceof Entity )
            startEditing( (Entity)item );

		else
			stopEditing();
	}


	void startEditing( Entity item )
	{
		// Reselecting the same item keeps unsaved edits; only a different item reloads the
		// modules.
		if ( editedItem != item )
		{
			try
			{
				editedItem = item;
				setContent( editedItem );
				setModified( false );
				updateContainerListeningTo();
			}

			catch ( VetoException ex )
			{
				// If a module refuses the item, the editor ends up empty instead of half loaded.
				stopEditing();
			}
		}
	}



	public void stopEditing()
	{
		if ( editedItem == null )
			return;

		// mutating suppresses the change events that clearing the modules emits, so they do not
		// mark the editor modified.
		mutating = true;
		editedItem = null;

		for ( int i = 0; i < modules.length; i++ )
			modules[ i ].clearContent();

		mutating = false;
		setModified( false );
		updateContainerListeningTo();
	}



	public void cancelEditing() throws VetoException
	{
		// Nothing to ask when unchanged; during a commit the question would be redundant.
		if ( ! modified || commiting )
		{
			return;
		}

		switch ( Messages.showOptionDialog( SwingUtilities.windowForComponent( getPane() ), "Zapisa\u0107 zmiany ?", "Uwaga!", JOptionPane.YES_NO_CANCEL_OPTION ) )
		{
			// Yes validates and saves; a failure in either throws VetoException, which blocks the
			// selection change.
			case JOptionPane.YES_OPTION:
				validate();
				save();
				return;
			
			case JOptionPane.NO_OPTION:
				return;
			
			// Cancel or a closed dialog vetoes the selection change.
			default:
				throw new VetoException();
		}
	}


	public Component getPane()
	{
		return this.pane;
	}


	public void stateChanged( ChangeEvent ev )
	{
		// Changes are ignored while loading, clearing or committing, and on a discarded item.
		if ( ! mutating && ! commiting )
			if ( editedItem != null && editedItem.getState() != Entity.DISCARDED )
				setModified( true );
	}


	/**
	 * Sets the modified flag and enables or disables save/cancel actions accordingly.
	 * Modules' listeners established on current editor perform {@link #stateChanged(javax.swing.event.ChangeEvent)} call which leads
	 * to this method.
	 */
	void setModified( boolean value )
	{
		// Save and Cancel are enabled exactly when there are unsaved changes.
		if ( modified != value )
		{
			modified = value;
			saveAction.setEnabled( modified );
			cancelAction.setEnabled( modified );
		}
	}


	void validate() throws VetoException
	{
		try
		{
			for ( int i = 0; i < modules.length; i++ )
			{
				final EditorModule module;
				
				module = modules[ i ];
				module.validate( editedItem );
			}
		}

		catch ( ValidationException ex )
		{
			Messages.showErrorMessage( getPane(), ex );
			throw new VetoException();
		}
	}


	/**
	 * This method invokes {@link EditorModule#save(Object)} for all modules
	 * and  {@link DBContext#commitChanges()} finally.
	 * <br>Handles exceptions.
	 */
	void save() throws VetoException
	{
		try
		{
			//if edited item was discarded, it is looked up again by its key
			if ( editedItem.getState() == Entity.DISCARDED )
			{
				final Entity item = editedItem.getContainer().getByKey( editedItem.getKey(), false );

				// The item no longer exists, so there is nothing to save; the editor is emptied,
				// which disables Save and Cancel.
				if ( item == null )
				{
					stopEditing();
					return;
				}
				editedItem = item;
			}
			
			
			for ( int i = 0; i < modules.length; i++ )
			{
				final EditorModule module;
				
				module = modules[ i ];
				module.save( editedItem );
			}

			// Set only after all modules have written, so the reselect below is not handled as a
			// new edit.
			commiting = true;

			context.commitChanges();
			selector.setSelectedItem( editedItem );

			setModified( false );
		}

		catch ( DBException ex )
		{
			// Rolls back the whole context, not only this entity, then turns the error into a veto
			// for the callers.
			context.rollbackChanges();
			Messages.showErrorMessage( getPane(), ex );
			throw new VetoException();
		}

		catch ( VetoException ex )
		{
			context.rollbackChanges();
			throw ex;
		}

		finally
		{
			// Always cleared, including on the early return for a vanished item.
			commiting = false;
		}

	}


	/**
	 * This method invokes {@link EditorModule#setContent} in order to restore
	 * modules' content from editedItem. This method is like total reset or -- in other words --
	 * full re-edit of the same item.
	 */
	void cancel()
	{
		try
		{
			setContent( editedItem );
			setModified( false );
		}
		catch ( VetoException ex )
		{}
	}


	/**
	 * Every module is loaded from editedItem; the argument is not used.
	 */
	void setContent( Object item ) throws VetoException
	{
		mutating = true;

		try
		{
			for ( int i = 0; i < modules.length; i++ )
				modules[ i ].setContent( editedItem );
		}

		finally
		{
			mutating = false;
		}
	}


	/**
	 * A general content change may have discarded the edited item, so it is checked in the same
	 * way.
	 */
	public void contentsChanged( EntityContainerEvent ev )
	{
		if ( editedItem != null )
			handleEditedItemDiscarded();
	}


	public void entitiesAdded( EntityContainerEvent ev )
	{}


	public void entitiesChanged( EntityContainerEvent ev )
	{
		// Unsaved user edits are never overwritten by external changes.
		if ( editedItem != null && ! modified )
			if ( ev.isInvolved( editedItem ) )
				try
				{
					setContent( editedItem );
				}

				catch ( VetoException ex )
				{}
	}


	public void entitiesDiscarded( EntityContainerEvent ev )
	{
		if ( editedItem != null )
			if ( ev.isInvolved( editedItem ) )
				handleEditedItemDiscarded();
	}


	void handleEditedItemDiscarded()
	{
		// Deferred to the event thread after the container finishes firing, so the key lookup sees
		// the new state.
		javax.swing.SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				try
				{
					if ( editedItem != null )
						if ( editedItem.getState() == Entity.DISCARDED )
						{
							final Entity item = editedItem.getContainer().getByKey( editedItem.getKey(), false );

							// A deleted entity empties the editor, even with unsaved edits.
							if ( item == null )
								stopEditing();

							else
							{
								editedItem = item;

								if ( ! modified )
									setContent( editedItem );
							}
						}
				}
				
				catch ( VetoException ignore )
				{
					stopEditing();
				}

				catch ( DBException ignore )
				{
					stopEditing();
				}
			}
		} );
	}


	public void entitiesRemoved( EntityContainerEvent ev )
	{}




	void updateContainerListeningTo()
	{
		if ( editedItem == null )
		{
			if ( listeningTo != null )
			{
				listeningTo.removeEntityContainerListener( this );
				listeningTo = null;
			}
		}

		else
		{
			// Registration happens only once; later items are assumed to share the first
			// container.
			if ( listeningTo == null )
			{
				listeningTo = editedItem.getContainer();
				listeningTo.addEntityContainerListener( this );
			}
		}
	}



	public void dispose()
	{
		if ( listeningTo != null )
			listeningTo.removeEntityContainerListener( this );
	}


}
