/*
 * Lets the user browse roles in a tree, edit a role's properties, and see the pages that role can
 * access. The constructor order matters. roleSelector must exist before createRoleEditor attaches
 * its listener. pages must also exist before the editor panel places it. On each selection change
 * the listener swaps the filter of the allowedPages perspective, so the page list built on it
 * follows the selected role.
 */
package designer.modules;

import designer.db.DBContext;
import designer.gui.Borders;
import designer.gui.DesignerList;
import designer.gui.GenericComponents;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.Messages;
import designer.util.Shared;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import torn.acl.Editor;
import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;

public class RoleManager extends Module {	
	
	private final Selector roleSelector;
	private final Editor roleEditor;

	/**
	 * Starts with a null filter, so every page is listed until a role is selected.
	 */
	private final Perspective allowedPages;	
	private final JList pages;		
		
	public RoleManager(DBContext context) {
		super(context, "ROLE_MANAGER", "Role");
						
		roleSelector = createRoleSelector();

		allowedPages = context.container("PAGES").createFilteredPerspective(null, true);
		pages = new DesignerList(context.sortedListModel(allowedPages));

		roleEditor = createRoleEditor();
	}

	public Container createContentPane() {				
		return GenericComponents.createSelectorEditorPane(roleSelector, roleEditor, 0.4f);
	}
				
	public JMenuBar createMenuBar() {
		return CommonActions.createMenuBar(context);
	}
	
	private Selector createRoleSelector() {
		// New roles get a form from createRoleForm(false), without the ID field; the method is
		// reached by name, so it must stay public.
		Factory creator = Dynamic.factory(new MethodInvocation(this, "createRoleForm"), new Object[] {Boolean.FALSE});
		return GenericComponents.createDefaultTreeSelector(context, "ROLES", null, creator, true);				
	}

	private Editor createRoleEditor() {		
		JPanel panel = GUIUtils.createVerticalPanel();				
		panel.add(GUIUtils.centerHorizontally(new JLabel("Dostępne strony")));
		panel.add(new JScrollPane(pages));	
		panel.setBorder(Borders.empty4Pixels);	
		
		// show only the pages accessible to the selected role
		roleSelector.addItemSelectionListener(new ItemSelectionListener() {
			// Any selection that is not an Entity, such as no selection, resets the filter to null
			// and shows all pages again.
			public void selectedItemChanged(ItemSelectionEvent e) {
				Object role = e.getNewItem();
				Condition filter = null;
				if (role instanceof Entity) {
					// Keeps only the pages whose ROLES collection contains the selected role's
					// key.
					filter = context.condgen("PAGES").containsKey("ROLES", ((Entity) role).getKey());
				}
				allowedPages.setProperty(Perspective.FILTER, filter);				
			}
		});
		
		return GenericComponents.createDefaultEntityEditor(context, roleSelector, 
			GenericComponents.createFormEditorModule("Właściwości", context, createRoleForm(true), panel));				
	}

	/**
	 * Adds the page to the selected role's PAGES collection and commits at once. It does nothing
	 * when no role is selected. On failure it rolls back all pending changes in the context before
	 * showing the error.
	 */
	private void addAccessiblePage(Entity page) {
		Entity role = (Entity) roleSelector.getSelectedItem();
		if (role == null) return;

		try {
			role.getCollection("PAGES").add(page);					
			context.commitChanges();
		} catch (DBException e) {
			context.rollbackChanges();
			Messages.showErrorMessage(getFrame(), e); 											
		}
	}	

	/**
	 * The editor passes true to show the read-only ID. The name is limited to 100 characters, the
	 * description to 1000, and the parent role is picked from ROLES.
	 */
	public Form createRoleForm(boolean withID) {
		StandardForm form = new StandardForm();		
		form.addBevelSeparator();
		if (withID) form.addStringField("ID", "ID", StandardForm.READ_ONLY);
		form.addStringField("NAME", "Nazwa");
		form.addTextAreaField("DESCRIPTION", "Opis", 6, 1168);		
		Shared.addChoiceField(context, form, "PARENT", "Rola nadrzędna", "ROLES", false);
		form.addBevelSeparator();

		form.addFieldValidator("NAME", FieldValidators.maxChars(100));
		form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(1000));
	
		return form;
	}		
			
}
