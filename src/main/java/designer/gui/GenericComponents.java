/*
 * Builds the selectors and editors for the designer's screens, and the wiring between them. Tree
 * selectors show entities of a type as a hierarchy whose top level is the entities with a null
 * PARENT. Table and list selectors show a given perspective. The default variants add create and
 * delete actions, menus and, for trees, copy-paste. createSelectorEditorPane binds a selector to
 * an editor: before a selection moves off an item, the editor may veto the change, and afterwards
 * editing starts or stops for the new item. genericSelectorCascadeHandler filters a detail
 * perspective by the selected master, and the editor factories wrap form modules into a
 * DefaultEditor.
 */
package designer.gui;

import designer.db.DBContext;
import designer.util.ActionFactory;
import designer.util.Disposal;
import designer.util.Messages;
import designer.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.AncestorEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import torn.acl.CascadeSelector;
import torn.acl.ComponentFactory;
import torn.acl.DefaultListSelector;
import torn.acl.DefaultTableSelector;
import torn.acl.DefaultTreeSelector;
import torn.acl.Editor;
import torn.acl.Selector;
import torn.acl.TableRowMapper;
import torn.acl.TreePathMapper;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.acl.event.VetoableItemSelectionListener;
import torn.bo.ColumnMapping;
import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.gui.RecursiveTreeModelStructure;
import torn.bo.tools.AccessorGenerator;
import torn.bo.tools.ConditionGenerator;
import torn.dynamic.Factory;
import torn.gui.GUIUtils;
import torn.gui.form.Form;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;
import torn.util.Function;
import torn.util.VetoException;

/**
 * Container for generic components of EG Designer user interface.
 *
 * @see Icons
 */
public class GenericComponents
{
	/**
	 * Preferences for this app. package.
	 */
	private static final Preferences facilitiesPreferences = Preferences.getGlobalInstance().node( "/gui/facilities" );


	/**
	 * Creates "metaselector", i.e. {@link torn.acl.DefaultTreeSelector} with preconfigured renderer,
	 * root node etc.
	 */
	public static DefaultTreeSelector createDefaultTreeSelectorBase( DBContext context, Object type, String label, boolean multipleSelectionEnabled )
	{
		final TreePathMapper pathMapper;
		final DesignerTree tree;
		final DefaultTreeSelector result;
		final Perspective root;

		// The root perspective holds only entities whose PARENT is null; deeper levels come from
		// the PARENT and CHILDREN links given to the tree structure.
		root = context.container( type ).createFilteredPerspective( context.condgen( type ).isNull( "PARENT" ), true );

		// A null label gives the structure the caption "<root>", and the root is then hidden
		// below, so top-level entities show as roots with handles.
		tree = new DesignerTree( context, new RecursiveTreeModelStructure( type, "PARENT", "CHILDREN", label == null? "<root>": label ), Icons.getGenericIconModel(), true );
		tree.setRoot( root );
		tree.setShowsRootHandles( true );

        if ( label == null )
            tree.setRootVisible( false );

		// The preference defaults to true, so trees expand completely unless the preference is
		// switched off.
		if ( facilitiesPreferences.getBoolean( "auto-expand-category-trees-enabled", true ) )
			expandAllAfterFirstExposition( tree );

		result = new DefaultTreeSelector( tree, tree.createTreePathMapper() );
		 
		// Here the flag only switches auto-selection; multiple selection itself is enabled by
		// callers that want it, as createDefaultTableDetailSelector and createDefaultListSelector
		// do.
		result.setAutoSelectionEnabled( multipleSelectionEnabled );
		
		return result;
	}



	/**
	 * Creates "metaselector", i.e. {@link torn.acl.DefaultTableSelector} with preconfigured widgets,
	 * renderer etc.
	 */
	public static DefaultTableSelector createDefaultTableSelectorBase( DBContext context, Object type, Perspective perspective, boolean multipleSelectionEnabled )
	{
		final DesignerTable table;
		final DefaultTableSelector result;
		final AccessorGenerator ag;
		final TableRowMapper mapper;
		final TableColumn column;

		ag = context.accgen( type );
		// The table has two columns: the entity's ID, read through the container's ID accessor,
		// and its NAME attribute under the caption "Nazwa".
		table = new DesignerTable( perspective.createTableModel( new ColumnMapping[] {
			new ColumnMapping( "ID", Utils.createIDAccessor( context.container( type ) ) ),
			new ColumnMapping( "Nazwa", ag.createAccessor( "NAME" ) ),
		} ) );

        // Column 0 is the ID column, kept narrow at a preferred width of 40 pixels and a maximum
        // of 80.
        column = table.getColumnModel().getColumn( 0 );
        column.setPreferredWidth( 40 );
        column.setMaxWidth( 80 );

		mapper = table.createRowMapper( perspective );
		result = new DefaultTableSelector( table, mapper );
		result.setAutoSelectionEnabled( multipleSelectionEnabled );

		return result;
	}



	/**
	 * Creates default TableDetailSelector with default menus and buttons.
	 */
	public static Selector createDefaultTableDetailSelector( DBContext context, Object type, Perspective perspective, Selector masterSelector,
					Function columnModelConfigurer, Function dataTransferFactory )
	{
		final DefaultTableSelector result;
		final Action createAction;
		final Action deleteAction;
		final Action deleteAllAction;

		// Passing true turns on auto-selection, and the next line allows several rows to be
		// selected at once.
		result = createDefaultTableSelectorBase( context, type, perspective, true );
		result.setMultipleSelectionEnabled( true );

		// The optional hook receives the selector itself so it can adjust columns; null skips this
		// step.
		if ( columnModelConfigurer != null )
			columnModelConfigurer.invoke( result );

		// Only the create action is linked to the master selector; the delete actions act on this
		// selector and the perspective.
		createAction = ActionFactory.createItemAction( result, type, dataTransferFactory );
		ActionFactory.enableWhenItemSelected( masterSelector, createAction );
		deleteAction = ActionFactory.deleteItemAction( result, type, ActionFactory.defaultDeleteItemActionImpl( result.getPane(), context, type ), true );
		deleteAllAction = ActionFactory.deleteAllItemsAction( perspective, type, ActionFactory.defaultDeleteAllItemsActionImpl( result.getPane(), context, type ) );

		// The caller gets the selector that appendBigBottomMenu builds from result and the three
		// actions, not result itself.
		return MenuFactory.appendBigBottomMenu( result, new Object[] { createAction, deleteAction, deleteAllAction } );
	}



	/**
	 * Creates default list selector.
	 */
	public static DefaultListSelector createDefaultListSelectorBase( DBContext context, Object type, Perspective perspective, boolean multipleSelectionEnabled )
	{
		final DesignerList list;
		final DefaultListSelector result;

		// List entries come from a sorted list model built over the given perspective.
		list = new DesignerList( context.sortedListModel( perspective ) );
		result = new DefaultListSelector( list );
		result.setAutoSelectionEnabled( multipleSelectionEnabled );

		return result;
	}




	/**
	 * Creates default TypeTreeSelector with default menus and buttons.
	 */
	public static Selector createDefaultTypeTreeSelector( DBContext context, Object type, String label, boolean multipleSelectionEnabled )
	{
		final DefaultTreeSelector result;
		final Factory dataTransferFactory;
		final Action deleteAction;
		final Action addSiblingAction;
		final Action modifyAction;
		final JButton quickSearchButton;
		final CopyPasteHandler copyPasteHandler;
		


		result = createDefaultTreeSelectorBase( context, type, label, multipleSelectionEnabled );

		// The same form factory feeds both the create and the modify actions below.
		dataTransferFactory = ActionFactory.genericTypeItemFormFactory( context, type );

		deleteAction = ActionFactory.deleteItemAction( result, type, ActionFactory.defaultDeleteItemActionImpl( result.getPane(), context, type ), false );

		addSiblingAction = ActionFactory.createItemAction( result, type, ActionFactory.defaultCreateItemActionImpl( result, context, type, dataTransferFactory ) );
		
		modifyAction = ActionFactory.editItemAction( result, type, ActionFactory.defaultEditItemActionImpl( result, context, type, dataTransferFactory ) );

		quickSearchButton = ActionFactory.quickSearchButton( result );

		copyPasteHandler = defaultCopyPasteHandler( context, result );

		// Popup order: expand all, collapse all, separator, create, delete, modify, separator,
		// then the copy-paste actions appended by CollectionUtils.join.
		installPopupMenu( result, CollectionUtils.join( new Object[] {
			ActionFactory.expandAllAction( result ),
			ActionFactory.collapseAllAction( result ),
			"-",
			addSiblingAction,
			deleteAction,
			modifyAction,
			"-"
		}, copyPasteHandler.getActions() ) );

		// The quick-search button and the copy-paste actions go into the small top menu; create,
		// delete and modify go into the bottom menu.
		return MenuFactory.appendSmallTopMenuAndBigBottomMenu( result, new Object[] { quickSearchButton }, copyPasteHandler.getActions(), new Object[] { addSiblingAction, deleteAction, modifyAction } );
	}
		


	/**
	 * Wraps selector pane in a scroll pane.
	 */
	public static Selector addScroller( Selector s )
	{
		// The selector's pane becomes the scroll pane's view, and the returned selector presents
		// the scroll pane as its pane.
		return ComponentFactory.replaceSelectorPane( s, new javax.swing.JScrollPane( s.getPane() ) );
	}


	/**
	 * Creates default TreeSelector with default menus and buttons.
	 */
	public static Selector createDefaultTreeSelector( DBContext context, Object type, String label, Factory dataTransferFactory, boolean multipleSelectionEnabled )
	{
		final DefaultTreeSelector result;
		final Action deleteAction;
		final Action addSiblingAction;
		final JButton quickSearchButton;
		final CopyPasteHandler copyPasteHandler;
		


		// Unlike createDefaultTypeTreeSelector, this variant takes the form factory from the
		// caller and offers no modify action.
		result = createDefaultTreeSelectorBase( context, type, label, multipleSelectionEnabled );

		addSiblingAction = ActionFactory.createItemAction( result, type, ActionFactory.defaultCreateItemActionImpl( result, context, type, dataTransferFactory ) );

		deleteAction = ActionFactory.deleteItemAction( result, type, ActionFactory.defaultDeleteItemActionImpl( result.getPane(), context, type ), false );

		quickSearchButton = ActionFactory.quickSearchButton( result );

		copyPasteHandler = defaultCopyPasteHandler( context, result );

		installPopupMenu( result, CollectionUtils.join( new Object[] {
			ActionFactory.expandAllAction( result ),
			ActionFactory.collapseAllAction( result ),
			"-",
			addSiblingAction,
			deleteAction,
			"-"
		}, copyPasteHandler.getActions() ) );

		return MenuFactory.appendSmallTopMenuAndBigBottomMenu( result, new Object[] { quickSearchButton }, copyPasteHandler.getActions(), new Object[] { addSiblingAction, deleteAction } );
	}



	/**
	 * Creates default ListSelector with default menus and buttons.
	 */
	public static Selector createDefaultListSelector( DBContext context, Object type, String label, Factory dataTransferFactory, boolean multipleSelectionEnabled )
	{
		final Perspective perspective;
		final DefaultListSelector result;
		final Action addAction;
		final Action deleteAction;
		final Action deleteAllAction;


		// The ALWAYS_TRUE condition lets the list show every entity of the type.
		perspective = context.container( type ).createFilteredPerspective( ConditionGenerator.ALWAYS_TRUE, true );
		
		result = createDefaultListSelectorBase( context, type, perspective, multipleSelectionEnabled );
		result.setMultipleSelectionEnabled( true );

		addAction = ActionFactory.createItemAction( result, type, ActionFactory.defaultCreateItemActionImpl( result, context, type, dataTransferFactory ) );

		deleteAction = ActionFactory.deleteItemAction( result, type, ActionFactory.defaultDeleteItemActionImpl( result.getPane(), context, type ), true );

		deleteAllAction = ActionFactory.deleteAllItemsAction( perspective, type, ActionFactory.defaultDeleteAllItemsActionImpl( result.getPane(), context, type ) );

		return MenuFactory.appendBigBottomMenu( result, new Object[] { addAction, deleteAction, deleteAllAction } );
	}
	

	

	/**
	 * Creates copy-paste handler for a tree selector.
	 */
	public static CopyPasteHandler defaultCopyPasteHandler( final DBContext context, final DefaultTreeSelector selector )
	{
		final DesignerTree tree;
		final TreePathMapper pathMapper;


		// The cast requires the selector's pane to be a DesignerTree, as
		// createDefaultTreeSelectorBase makes it; the callers here create the handler directly on
		// that base selector.
		tree = (DesignerTree)selector.getPane();
		pathMapper = selector.getTreePathMapper();

		return new CopyPasteHandler( tree, new CopyPasteHandler.Hook()
		{
			// Re-parents the entity at the dragged path and commits at once; on DBException the
			// context is rolled back, the error is shown and false is returned. A non-entity
			// element is left alone but still reports true.
			public boolean moveElement( TreePath targetParent, TreePath what )
			{
				try
				{
					final Object element;
					

					element = pathMapper.getItemForPath( tree.getModel(), what );

					if ( element instanceof Entity )
					{
						final Object newParent;
						

						// A target path with one element is the tree root, so dropping there sets
						// PARENT to null and the entity joins the top level, matching the root
						// perspective's filter. For a target path [root, A], the new parent is A.
						if ( targetParent.getPathCount() == 1 )
							newParent = null;

						else
							newParent = pathMapper.getItemForPath( tree.getModel(), targetParent );

						( (Entity)element ).getRef( "PARENT" ).set( newParent instanceof Entity? (Entity)newParent: null );
						context.commitChanges();
					}

					return true;
				}

				catch ( DBException ex )
				{
					context.rollbackChanges();
					Messages.showErrorMessage( null, ex );
					return false;
				}
			}

			// Works like moveElement, except that the PARENT link is set on a clone made by
			// Utils.clone, so the original entity keeps its place.
			public boolean copyElement( TreePath targetParent, TreePath what )
			{
				try
				{
					final Object element;
					

					element = pathMapper.getItemForPath( tree.getModel(), what );

					if ( element instanceof Entity )
					{
						final Entity copy;
						final Object newParent;
						

						copy = Utils.clone( (Entity)element );
						
						if ( targetParent.getPathCount() == 1 )
							newParent = null;

						else
							newParent = pathMapper.getItemForPath( tree.getModel(), targetParent );

						copy.getRef( "PARENT" ).set( newParent instanceof Entity? (Entity)newParent: null );
						context.commitChanges();
					}

					return true;
				}

				catch ( DBException ex )
				{
					context.rollbackChanges();
					Messages.showErrorMessage( null, ex );
					return false;
				}
			}


			public boolean moveElements( TreePath targetParent, TreePath[] what )
			{
				return moveElement( targetParent, what[ 0 ] );
			}


			public boolean copyElements( TreePath targetParent, TreePath[] what )
			{
				return copyElement( targetParent, what[ 0 ] );
			}

			public boolean canPaste( TreePath targetParent, TreePath[] what )
			{
				return true;
			}



			public boolean canPutInClipboard( TreePath path )
			{
				// Only non-root nodes can go to the clipboard: a path of two elements (a top-level
				// entity) qualifies, while the root path of one element does not.
				return path.getPathCount() > 1;
			}

		} );
	}


	/**
	 * Adds popup menu on whole selector pane.
	 */
	public static void installPopupMenu( final Selector selector, final Object[] items )
	{
		final Component pane;


		pane = selector.getPane();

		pane.addMouseListener( new java.awt.event.MouseAdapter()
		{
			// The menu is built on the first trigger and reused afterwards, so items is read only
			// once.
			JPopupMenu popupMenu;

			public void mouseReleased( MouseEvent ev )
			{
				final Point p;


				// The menu appears only for the platform's popup trigger, only inside the pane and
				// only while the selector has a selected item.
				if ( ev.isPopupTrigger() && pane.contains( p = ev.getPoint() ) && selector.getSelectedItem() != null )
				{
					if ( popupMenu == null )
						popupMenu = GUIUtils.createPopupMenu( items );

					popupMenu.show( pane, p.x, p.y );
				}
			}
		} );
	}


	public static CascadeSelector createVerticallySplitCascadeSelector( Selector master, Selector detail, CascadeSelector.CascadeHandler handler )
	{
		return new CascadeSelector( master, detail, handler ) {
	
			@Override
			protected java.awt.Component createPane( Selector master, Selector detail )
			{
				final JSplitPane split;

				split = Utils.createVerticalSplit( master.getPane(), detail.getPane(), 0.6f );
				split.setBorder( Borders.empty );

				return split;
			}
		};
	}



	/**
	 * Creates generic cascade handler for configuring cascade selectors.
	 */
	public static CascadeSelector.CascadeHandler genericSelectorCascadeHandler( final DBContext context, final Object type, final Perspective detailPerspective, Disposables target )
	{
		// The handler remembers the last master so that a preference change can rebuild the filter
		// without a new selection.
		class GenericCascadeHandler implements CascadeSelector.CascadeHandler, PreferenceChangeListener
		{
			/**
			 * Null until adjustDetailSelector first runs, so an early preference change clears the
			 * filter.
			 */
			Object lastMaster;

			
	
			public boolean willDetailSelectionChange( CascadeSelector cs, Object oldMaster, Object newMaster )
			{
				return true;
			}


			public void adjustMasterSelector( CascadeSelector cs, Object detail )
			{
				if ( detail instanceof Entity )
				{
					try
					{
						// A detail item outside the current filtered perspective (indexOf returns
						// -1) makes the master select the item's TYPE; a veto or DBException from
						// that is ignored.
						if ( detailPerspective.indexOf( (Entity)detail ) == -1 )
							cs.getMasterSelector().setSelectedItem( ( (Entity)detail ).getRef( "TYPE" ).get() );
					}

					catch ( VetoException ex )
					{}

					catch ( DBException ex )
					{}
				}
			}

			
			public void adjustDetailSelector( CascadeSelector cs, Object master )
			{
				lastMaster = master;
				updateDetailView( lastMaster );
			}



			public void preferenceChange( PreferenceChangeEvent ev )
			{
				updateDetailView( lastMaster );
			}


			/**
			 * Three cases: a null master sets the filter to null, an Entity master filters on
			 * TYPE, and any other master object gets ALWAYS_TRUE, which shows every detail item.
			 */
			void updateDetailView( Object master )
			{
				Condition condition;	

				if ( master == null )
					condition = null;

				else if ( master instanceof Entity )
				{
					try
					{
						// With the preference on (default true), TYPE must be one of the keys
						// Utils.getDescendantKeys collects through CHILDREN; with it off, TYPE
						// must equal the master's own key.
						if ( facilitiesPreferences.getBoolean( "selecting-type-selects-subtypes", true ) )
							condition = context.condgen( type ).isOneOf( "TYPE", Utils.getDescendantKeys( (Entity)master, "CHILDREN" ) );
						else
							condition = context.condgen( type ).isEqual( "TYPE", ( (Entity)master ).getKey() );
					}

					catch ( DBException ex )
					{
						// A DBException while building the condition leaves the filter null, as
						// when no master is selected.
						condition = null;
					}
				}
				
				else
					condition = ConditionGenerator.ALWAYS_TRUE;

				// The filter is applied to the detailPerspective passed in, so any view built on
				// that perspective follows it.
				detailPerspective.setProperty( Perspective.FILTER, condition );
			}

		}


		final GenericCascadeHandler result = new GenericCascadeHandler();

		// The listener watches only the subtypes preference, the one updateDetailView reads inside
		// the condition choice.
		facilitiesPreferences.addPreferenceChangeListener( "selecting-type-selects-subtypes", result );

		// The Disposal object for this listener goes into target, so the unregistration is tied to
		// disposing target.
		target.add( Disposal.preferenceChangeListenerDisposal( facilitiesPreferences, "selecting-type-selects-subtypes", result ) );

		return result;
	}




	/**
	 * In order to have JTree expanded completely (instead of just root),
	 * it is vital to call expandAll after entire hierarchy is built up (i.e. after tree is added
	 * to panel which is added to container which is finally shown). This happens on first expose.
	 */
	private static void expandAllAfterFirstExposition( final javax.swing.JTree tree )
	{
		tree.addAncestorListener( new javax.swing.event.AncestorListener()
		{
			public void ancestorAdded( AncestorEvent event )
			{
				// Expanding happens the first time the tree gets an ancestor; removing the
				// listener afterwards keeps later re-parenting from expanding the tree again.
				GUIUtils.expandAll( tree );
				tree.removeAncestorListener( this );
			}
			
			public void ancestorMoved( AncestorEvent event )
			{}

			public void ancestorRemoved( AncestorEvent event )
			{}
		} );
	}




	/**
	 * Creates GUI for resizing selector and editor.
	 */
	public static Container createSelectorEditorPane( Selector selector, Editor editor, float resizeWeight )
	{
		final class SelectionHandler implements ItemSelectionListener, VetoableItemSelectionListener
		{
			public void selectedItemChanged( ItemSelectionEvent ev )
			{
				final Object newItem;

				newItem = ev.getNewItem();

				// A null new item stops editing; any other item goes to startEditing, which
				// DefaultEditor ignores while it is committing.
				if ( newItem != null )
					editor.startEditing( newItem );

				else
					editor.stopEditing();
			}



			public void selectedItemWillChange( ItemSelectionEvent ev ) throws VetoException
			{
				// With no old item there is nothing to cancel; otherwise cancelEditing may ask
				// about saving, and its VetoException passes out of this listener, which lets the
				// editor refuse the change.
				if ( ev.getOldItem() != null )
					editor.cancelEditing();
			}
		}


		//returns container with selector (left), editor (right) and resize handle in the middle 
		final SelectionHandler handler;
		final JSplitPane splitter;

		handler = new SelectionHandler();

		selector.addItemSelectionListener( handler );
		selector.addVetoableItemSelectionListener( handler );

		// The selector goes on the left and the editor on the right, with resizeWeight passed on
		// to the split.
		splitter = Utils.createHorizontalSplit( selector.getPane(), editor.getPane(), resizeWeight );
		// A preferred size of 800 by 600 pixels.
		splitter.setPreferredSize( new java.awt.Dimension( 800, 600 ) );

		return splitter;
	}


	/**
	 * Shortcut to {@link #createFormEditorModule(String, DBContext, Form, Component)}.
	 */
	public static EditorModule createFormEditorModule( String name, DBContext context, Form form )
	{
		return createFormEditorModule( name, context, form, null );
	}
	
	


	/**
	 * Creates editor module based on swing form. Module contains form with
	 * optional additional region below it.
	 *
	 * @param name Name of module (will appear as tab caption).
	 * @param form Form to be filled in.
	 * @param componentBelowTheForm Additional component placed below the form; may be null.
	 */
	public static EditorModule createFormEditorModule( String name, DBContext context, Form form, Component componentBelowTheForm )
	{
		final javax.swing.JComponent pane;

		// The form's pane gets a 4-pixel empty border in both branches.
		form.getPane().setBorder( Borders.empty4Pixels );


		// With no extra component the form pane is the module pane; otherwise the form, a 2-pixel
		// strut and the component are stacked vertically.
		if ( componentBelowTheForm == null )
			pane = form.getPane();

		else
		{
			final JPanel panel;
		
			
			panel = GUIUtils.createVerticalPanel();
			panel.add( form.getPane() );
			panel.add( Utils.createRigidVerticalStrut( 2 ) );
			panel.add( componentBelowTheForm );

			pane = panel;
		}
		

		return new FormEditorModule( name, form, pane, context );
	}

	
	/**
	 * Creates default editor for entity editing with default Save and Cancel action buttons.
	 */
	public static Editor createDefaultEntityEditor( DBContext context, Selector selector, EditorModule module )
	{
		// A single module's own pane serves as the editor pane, with no tabs.
		return createDefaultEntityEditor( context, selector, new EditorModule[] { module }, module.getPane(), null );
	}
		

	/**
	 * Creates default editor for entity editing with default Save and Cancel action buttons plus buttons
	 * for additional actions.
	 */
	public static Editor createDefaultEntityEditor( DBContext context, Selector selector, EditorModule module, Action[] extraActions )
	{
		return createDefaultEntityEditor( context, selector, new EditorModule[] { module }, module.getPane(), extraActions );
	}
		

	/**
	 * Creates editor with modules placed into tabs of {@link JTabbedPane}.
	 */
	public static Editor createDefaultTabbedEntityEditor( DBContext context, Selector selector, EditorModule[] modules )
	{
		final JTabbedPane tabbedPane;

		tabbedPane = new JTabbedPane();

		// Each module's name becomes its tab caption, in array order.
		for ( int i = 0; i < modules.length; i++ )
		{
			final EditorModule module = modules[ i ];

			tabbedPane.addTab( module.getName(), module.getPane() );
		}

		return createDefaultEntityEditor( context, selector, modules, tabbedPane, null );
	}
	


	private static Editor createDefaultEntityEditor( DBContext context, Selector selector, EditorModule[] modules, Component editorPane, Action[] extraActions )
	{
		// DefaultEditor registers itself as content-change listener on every module in the array,
		// so edits in any tab enable Save and Cancel.
		return new DefaultEditor( extraActions, editorPane, modules, context, selector );
	}
	
}
