/*
 * Builds the Swing actions that create, edit and delete entities of a database container through a
 * list or tree Selector, plus expand/collapse and quick-search controls. Each action reads the
 * current selection and hands it to a Function, and the functions do the work through DBContext,
 * committing on success and rolling back on DBException. Every delete path ends in delete() or
 * deleteAll() here. Form-based create and edit run in modal frames that a WindowPopupProxy builds
 * from a class name. The enable* helpers register listeners that keep an action's enabled state in
 * step with a selection, editor or perspective, and they also set the starting state.
 */
package designer.util;

import designer.db.DBContext;
import designer.gui.StandardFormFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.acl.DefaultTreeSelector;
import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.DBException;
import torn.bo.DeletionMode;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.ReferentialIntegrityException;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.editor.context.Editor;
import torn.gui.GUIUtils;
import torn.gui.PopupPane;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;
import torn.util.search.IncrementalSearchPanel;
import torn.util.search.SearchUtils;
import torn.util.search.Searchable;

public class ActionFactory {

	///	kasowanie pozycji

	public static Function defaultDeleteItemActionImpl(Component component, DBContext context, Object containerID) {
		// The 1 matches the one-argument invoke(Object) that DeleteItemFunction overrides. That
		// method accepts either a single Entity or an Object[] of entities.
		return new DeleteItemFunction(1, component, context, containerID);
	}

	public static Function defaultDeleteAllItemsActionImpl(Component component, DBContext context, Object containerID) {
		// Takes a Perspective as its argument. DeleteAllItemsAction passes the whole perspective,
		// so every entity it currently holds is deleted, not only the selected ones.
		return new DeletePerspectiveItemsFunction(1, component, context, containerID);
	}

	/**
	 * Asks for confirmation, then deletes only the item itself (SHALLOW) and commits; if the user
	 * declines, nothing changes. Either failure rolls back the pending changes so the context is
	 * not left holding a half-done deletion. A referential integrity failure, meaning other
	 * records still refer to the item, gets its own fixed message; other database errors are shown
	 * as they are.
	 */
	static void delete(Component component, DBContext context, Object containerID, Entity item){
		String str = "Na pewno usun\u0105\u0107 " + Names.getItemName(containerID, Names.GENITIV) + " - " + item + " ?";
		if(!Messages.confirm(component, str))
			return;
		try{
			item.delete(DeletionMode.SHALLOW);
			context.commitChanges();
		}
		catch(ReferentialIntegrityException e){
			context.rollbackChanges();
			Messages.showErrorMessage(component, "Nie mo\u017cna usun\u0105\u0107 elementu, poniewa\u017c \n" + "odwo\u0142uj\u0105 si\u0119 do niego inne rekordy.");
		}
		catch(DBException e){
			context.rollbackChanges();
			Messages.showErrorMessage(component, e);
		}
	}

	/**
	 * Follows the same flow as delete(), but removes all items in one deleteAll call on the
	 * container followed by one commit. On failure the rollback discards the pending changes of
	 * the whole batch. The callers shown always pass at least two items.
	 */
	static void deleteAll(Component component, DBContext context, Object containerID, Object[] items){
		int n = items.length;
		// forma liczby mnogiej zale\u017cna od liczebnika
		int form = n > 4 && (n <= 20 || n % 10 < 2 || n % 10 > 4) ? Names.PLURAL_2 : Names.PLURAL;
		String str = "Na pewno usun\u0105\u0107 " + n + " " + Names.getItemName(containerID, form) + " ?";
		if(!Messages.confirm(component, str))
			return;
		// More than 10 items need a second confirmation; exactly 10 need only the first one.
		if(n > 10){
			str = "Wszystkie " + n + " " + Names.getItemName(containerID, form) + " ?!";
			if(!Messages.confirm(component, str))
				return;
		}
		try{
			context.container(containerID).deleteAll(Arrays.asList(items), DeletionMode.SHALLOW);
			context.commitChanges();
		}
		catch(ReferentialIntegrityException e){
			context.rollbackChanges();
			Messages.showErrorMessage(component, "Nie mo\u017cna usun\u0105\u0107 element\u00f3w, poniewa\u017c \n" + "odwo\u0142uj\u0105 si\u0119 do nich inne rekordy.");
		}
		catch(DBException e){
			context.rollbackChanges();
			Messages.showErrorMessage(component, e);
		}
	}

	/// dodawanie pozycji

	public static Function defaultCreateItemActionImpl(Selector selector, DBContext context, Object containerID, Factory formFactory) {
		// The frame is created reflectively from this class-name string. The string must keep
		// matching the nested class, and the argument array must keep the constructor's order
		// (Component, DBContext, Object, Selector, Factory). The selector's pane serves as the
		// frame's owner and centering reference.
		WindowPopupProxy wpp = WindowPopupManager.reuseOneWindow(Dynamic.factory("designer.util.ActionFactory$GenericCreateItemFrame",
			Frame.class,
			new Object[] { selector.getPane(), context, containerID, selector, formFactory }));
		// A zero-argument function whose invoke returns null. The frame performs the create,
		// commit and selection itself, so CreateItemAction has nothing left to select.
		return new ShowPopupFunction(0, wpp);
	}

	/// edycja pozycji

	public static Function defaultEditItemActionImpl(Selector selector, DBContext context, Object containerID, Factory formFactory) {
		WindowPopupProxy wpp = WindowPopupManager.reuseOneWindow(Dynamic.factory("designer.util.ActionFactory$GenericEditItemFrame",
			Frame.class,
			new Object[] { selector.getPane(), context, containerID, selector, formFactory }));
		// EditItemFunction casts the proxied window to GenericEditItemFrame. That cast holds only
		// because this proxy is built from that class.
		return new EditItemFunction(1, wpp);
	}

	public static Function defaultCreateItemActionImpl(Component component, DBContext context, Object containerID) {
		// Creates and commits an empty entity at once, with no form. CreateItemAction then selects
		// the entity that is returned.
		return new CreateEntityFunction(0, context, containerID, component);
	}

	public static Function defaultCreateItemActionImpl_askForName(Component component, DBContext context, Object containerID) {
		// Works like the overload above, but first prompts for a name; cancelling the prompt
		// creates nothing.
		return new CreateNamedEntityFunction(0, component, context, containerID);
	}

	/**
	 * No enable listener is attached, so the create action stays enabled whatever is selected.
	 */
	public static Action createItemAction(Selector selector, Object containerID, Function actionImpl) {
		return new CreateItemAction("Dodaj",
			new Property("ShortDescription", "Dodaj " + Names.getItemName(containerID, Names.GENITIV)),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/plus.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/plus.gif")), actionImpl, selector);
	}

	public static Action deleteItemAction(Selector selector, Object containerID, Function actionImpl, boolean mult) {
		final DeleteItemAction action = new DeleteItemAction("Usu\u0144",
			new Property("ShortDescription", "Usu\u0144 " + Names.getItemName(containerID, Names.GENITIV)),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/delete.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/delete.gif")), mult, selector, actionImpl);
		// mult decides whether the action passes every selected item as an array or only the
		// single selected item.
		enableWhenItemSelected(selector, action);
		return action;
	}

	public static Action deleteAllItemsAction(Perspective items, Object containerID, Function actionImpl) {
		final DeleteAllItemsAction action = new DeleteAllItemsAction("Usu\u0144",
			new Property("ShortDescription", "Usu\u0144 wszystkie widoczne " + Names.getItemName(containerID, Names.PLURAL)),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/delete-all.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/delete-all.gif")), items, actionImpl);
		// The action is enabled while the perspective holds any entity, regardless of what is
		// selected.
		enableWhenItemSelected(items, action);
		return action;
	}

	public static Action editItemAction(Selector selector, Object containerID, Function actionImpl) {
		final EditItemAction action = new EditItemAction("Edytuj",
			new Property("ShortDescription", "Edytuj " + Names.getItemName(containerID, Names.GENITIV)),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/edit.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/edit.gif")), selector, actionImpl);
		enableWhenItemSelected(selector, action);
		return action;
	}

	/**
	 * Only JTree and JList panes are supported; any other pane throws IllegalArgumentException
	 * before the button is built.
	 */
	public static JButton quickSearchButton(Selector selector){
		final Searchable searchable;
		Component c = selector.getPane();
		if(c instanceof JTree)
			searchable = SearchUtils.searchable((JTree) c, false);
		else if(c instanceof JList)
			searchable = SearchUtils.searchable((JList) c, false);
		else
			throw new IllegalArgumentException();
		final JButton button = new JButton(ResourceManager.getIcon("small/binocular.gif"));
		button.setToolTipText("Szybkie wyszukiwanie");
		// Ctrl+F pressed anywhere in the button's window acts as a click on the button.
		button.registerKeyboardAction(new ActionListener(){ public void actionPerformed(ActionEvent e){ button.doClick(); }}
		                 , KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		button.addActionListener(new ActionListener(){
			// The search panel and popup are created on the first click and reused afterwards, so
			// later clicks only reposition and reshow the same popup.
			IncrementalSearchPanel searchPane = null;
			PopupPane popup = null;
			public void actionPerformed(ActionEvent event){
				if(popup == null){
					searchPane = new IncrementalSearchPanel(searchable);
					popup  = new PopupPane(button, searchPane);
					popup.setFocusOnShow(false);
					searchPane.setPreferredSize(new Dimension(80, 24));
				}
				// The button's screen position is read on every click, so the popup follows the
				// window if it has moved.
				Point p = button.getLocationOnScreen();
				popup.show(p);
				// Focus is requested after the current event has been handled, once the popup is
				// on screen. The popup itself is set not to take focus when it is shown.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){ searchPane.requestFocus(); }
				});
			}
		});
		return button;
	}

	/**
	 * Each createObject call returns a new form. Each frame calls it once, in its constructor.
	 */
	public static Factory genericTypeItemFormFactory(final DBContext context, final Object containerID){
		return new Factory(){
			public Object createObject(){ return createGenericTypeForm(context, containerID); }
		};
	}


	/**
	 * types is the containerID, so the PARENT choices come from the same container as the item and
	 * these types form a hierarchy. The create frame pre-fills PARENT with the current selection,
	 * and the edit frame checks it for cycles.
	 */
	private static Form createGenericTypeForm(final DBContext context, Object types){
		StandardForm form = new StandardForm();
		form.addBevelSeparator();
		form.addStringField("NAME", "Nazwa", 2);
		form.addTextAreaField("DESCRIPTION", "Opis", 6, 1152);
		form.addBevelSeparator();
		Shared.addChoiceField(context, form, "PARENT", "Typ nadrz\u0119dny", types, false);
		form.addBevelSeparator();
		form.getPane().setBorder(new EmptyBorder(0,4,0,4));
		// NAME must be non-null and at most 100 characters; DESCRIPTION is capped at 1000
		// characters by its validator.
		form.addFieldValidator("NAME", FieldValidators.notNull());
		form.addFieldValidator("NAME", FieldValidators.maxChars(100));
		form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(1000));
		return form;
	}

	/**
	 * Enabled only when the selection is an Entity; null or any other kind of object disables the
	 * action. The last line sets the starting state, because the listener runs only on later
	 * changes.
	 */
	public static void enableWhenItemSelected(final Selector selector, final Action action){
		selector.addItemSelectionListener(new ItemSelectionListener(){
			public void selectedItemChanged(ItemSelectionEvent event){
				action.setEnabled(selector.getSelectedItem() instanceof Entity);
			}
		});
		action.setEnabled(selector.getSelectedItem() instanceof Entity);
	}

	public static void enableWhenItemEdited(final Editor editor, final Action action){
		editor.addContentChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent event){
				boolean edited = editor.getEditedItem() != null;
				// setEnabled is skipped when the action is already in the wanted state.
				if(edited != action.isEnabled())
					action.setEnabled(edited);
			}
		});
		action.setEnabled(editor.getEditedItem() != null);
	}

	public static void enableWhenItemSelected(final Perspective perspective, final Action action){
		perspective.addPerspectiveListener(new EnableWhenPerspectiveChanged(action, perspective));
		action.setEnabled(perspective.size() > 0);
	}

	/**
	 * Any non-null selection counts, entity or not. The tree expand and collapse actions below use
	 * this looser check.
	 */
	public static void enableWhenAnythingSelected(final Selector selector, final Action action){
		selector.addItemSelectionListener(new ItemSelectionListener(){
			public void selectedItemChanged(ItemSelectionEvent event){
				action.setEnabled(selector.getSelectedItem() != null);
			}
		});
		action.setEnabled(selector.getSelectedItem() != null);
	}

	public static Action expandAllAction(final DefaultTreeSelector selector){
		final ExpandAllAction action = new ExpandAllAction("&Rozwi\u0144 wszystko",
			new Property("ShortDescription", "Rozwi\u0144 wszystkie ga\u0142\u0119zie drzewa pocz\u0105wszy od wybranej ga\u0142\u0119zi"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/expand.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/expand.gif")), selector);
		enableWhenAnythingSelected(selector, action);
		return action;
	}

	public static Action collapseAllAction(final DefaultTreeSelector selector){
		final CollapseAllAction action = new CollapseAllAction("&Zwi\u0144 wszystko",
			new Property("ShortDescription", "Zamknij wszystkie ga\u0142\u0119zie drzewa pocz\u0105wszy od wybranej ga\u0142\u0119zi"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/collapse.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("small/collapse.gif")), selector);
		enableWhenAnythingSelected(selector, action);
		return action;
	}

	///	klasy wewn\u0119trzne

	public static class GenericCreateItemFrame extends StandardFormFrame {

		final Object itemType;
		final DBContext context;
		final Selector selector;
		final Form form;

		/**
		 * The frame is modal and parented to the component's frame. It is packed before centering
		 * so its final size is known. When the component sits inside a JViewport, the frame is
		 * centered on the viewport, the visible area, rather than on the list or tree itself.
		 */
		public GenericCreateItemFrame(final Component component, DBContext context, Object containerID, Selector selector, Factory formFactory){
			super("Dodaj " + Names.getItemName(containerID, Names.GENITIV), OK_ON_ENTER | CANCEL_ON_ESC | CANCEL_BUTTON);
			this.context = context;
			this.itemType = containerID;
			this.selector = selector;
			// The form is built once per frame, and createForm returns this same instance each
			// time.
			this.form = (Form) formFactory.createObject();
			setModal(true);
			setParentFrameFromComponent(component);
			setupFrame();
			pack();
			Component c = component.getParent() instanceof JViewport ? component.getParent() : component;
			GUIUtils.centerOn(this, c);
		}

		protected Form createForm(){
			return form;
		}

		/**
		 * Returns true after committing and closing. Returns false after showing the error,
		 * leaving nothing stored.
		 */
		protected boolean performAction(){
			try{
				// The new entity is created in the context and filled from the form; nothing is
				// stored until commitChanges. A DBException at any step rolls back, which discards
				// the unsaved entity.
				Entity item = context.container(itemType).create();
				DataTransfer.importDataToObject(item, getForm());
				context.commitChanges();
				close();
				// A vetoed selection is ignored because the entity is already committed by this
				// point.
				try{ selector.setSelectedItem(item); }
				catch(VetoException exc){}
				return true;
			}
			catch(DBException e){
				context.rollbackChanges();
				Messages.showErrorMessage(this, e);
				return false;
			}
		}

		/**
		 * Pre-fills PARENT with the selected entity, or with null when the selection is not an
		 * Entity, so a new item defaults to being a child of the current selection. Forms without
		 * a PARENT field are left untouched. Showing is always allowed.
		 */
		protected boolean canShowFrame(){
			if(form.getFields().contains("PARENT")){
				Entity sel = selector.getSelectedItem() instanceof Entity ? (Entity) selector.getSelectedItem() : null;
				form.setField("PARENT", sel);
			}
			return true;
		}
	}


	public static class GenericEditItemFrame extends StandardFormFrame {

		final Object itemType;
		final Selector selector;
		final DBContext context;
		final Form form;

		/**
		 * Built the same way as the create frame: modal, packed, then centered on the viewport or
		 * on the component.
		 */
		public GenericEditItemFrame(final Component component, DBContext context, Object containerID, Selector selector, Factory formFactory){
			super("Edycja " + Names.getItemName(containerID, Names.GENITIV), OK_ON_ENTER | CANCEL_ON_ESC | CANCEL_BUTTON);
			this.context = context;
			this.itemType = containerID;
			this.selector = selector;
			this.form = (Form) formFactory.createObject();
			setModal(true);
			setParentFrameFromComponent(component);
			setupFrame();
			pack();
			Component c = component.getParent() instanceof JViewport ? component.getParent() : component;
			GUIUtils.centerOn(this, c);
		}

		protected Form createForm(){
			return form;
		}

		/**
		 * Edits the currently selected entity in place. Returns false without any message when the
		 * selection is not an Entity.
		 */
		protected boolean performAction(){
			Object selected = selector.getSelectedItem();
			if(!(selected instanceof Entity))
				return false;
			Entity item = (Entity) selected;
			try{
				// The chosen parent is checked for a cycle through PARENT links before any data is
				// copied, so an item cannot become its own ancestor. A cycle is reported as a
				// FieldValidationException.
				Utils.checkForCircularity(item, (Entity) getForm().getField("PARENT"), "PARENT");
				DataTransfer.importDataToObject(item, getForm());
				context.commitChanges();
				close();
				try{ selector.setSelectedItem(item); }
				catch(VetoException exc){}
				return true;
			}
			catch(FieldValidationException fve){
				context.rollbackChanges();
				Messages.showErrorMessage(this, fve);
				return false;
			}
			catch(DBException e){
				context.rollbackChanges();
				Messages.showErrorMessage(this, e);
				return false;
			}
		}

		/**
		 * The item argument is ignored; the form is loaded from the current selection. The frame
		 * is not shown when loading fails (the error is shown instead) or the selection is not an
		 * Entity.
		 */
		public void editItem(Object item){
			Object selected = selector.getSelectedItem();
			if(selected instanceof Entity){
				try{
					DataTransfer.importDataFromObject(context, getForm(), (Entity) selected);
					show();
				}
				catch(DBException exc){
					Messages.showErrorMessage(this, exc);
				}
			}
		}
	}

}
