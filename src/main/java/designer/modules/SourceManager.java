/*
 * Lets the user pick a source type from a tree, then browse and edit the sources of that type in a
 * table and form. Fields are built in dependency order. The source selector cascades from the type
 * selector, and the editor binds to the source selector. New sources come from createSource, which
 * the detail selector calls by name. The method creates and commits a record at once, with
 * placeholder values, under the selected type.
 */
package designer.modules;

import designer.db.DBContext;
import designer.gui.GenericComponents;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.Messages;
import designer.util.Shared;

import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.border.EmptyBorder;

import torn.acl.Editor;
import torn.acl.Selector;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.util.VetoException;

public class SourceManager extends Module {
		
	private final Selector sourceTypeSelector;
	private final Selector sourceSelector;	
	private final Editor sourceEditor;

	public SourceManager(DBContext context) {
		super(context, "SOURCE_MANAGER", "Źródła");	
		sourceTypeSelector = createSourceTypeSelector();
		sourceSelector = createSourceSelector();
		sourceEditor = createSourceEditor();		
	}

	private Selector createSourceSelector() {
		// An unfiltered perspective is passed to both the detail selector and the cascade handler,
		// so both act on the same view of SOURCES.
		Perspective availableSources = context.container("SOURCES").createFilteredPerspective(null, true);

		// Reached by name when the user asks for a new source, so createSource must stay public
		// with this name.
		MethodInvocation creator = new MethodInvocation(this, "createSource");
		Selector detail = GenericComponents.createDefaultTableDetailSelector(context, "SOURCES", availableSources, sourceTypeSelector, null, creator); 
		
		// The cascade handler also gets the module's disposables.
		return GenericComponents.createVerticallySplitCascadeSelector(sourceTypeSelector, detail, 
			GenericComponents.genericSelectorCascadeHandler(context, "SOURCES", availableSources, disposables));		
	}

	public Container createContentPane() {				
		return GenericComponents.createSelectorEditorPane(sourceSelector, sourceEditor, 0.4f);
	}
			
	public JMenuBar createMenuBar() {
		return CommonActions.createMenuBar(context);
	}
	
	private Selector createSourceTypeSelector() { 
		return GenericComponents.createDefaultTypeTreeSelector(context, "SOURCE_TYPES", "Wszystkie typy źródeł", false);
	}

	private Editor createSourceEditor() {		
		return GenericComponents.createDefaultEntityEditor(context, sourceSelector, 
			GenericComponents.createFormEditorModule("Własności", context, createSourceForm()));				
	}

	/**
	 * Returns null when no type is selected or the commit fails; otherwise it returns the
	 * committed new source.
	 */
	public Object createSource() {
		Entity sourceType = (Entity) sourceTypeSelector.getSelectedItem();
		if (sourceType == null) return null;

		try {
			// The placeholder values fill every text field the form requires. For example,
			// "tabela" is 6 characters, well under the 100-character limit, so the new record
			// passes validation when edited.
			Entity newSource = context.container("SOURCES").create();		
			newSource.getRef("TYPE").set(sourceType);
			newSource.setField("NAME", "Nowe źródło");			
			newSource.setField("TABLE_NAME", "tabela");
			newSource.setField("COLUMN_NAME", "kolumna");				
			context.commitChanges();

			try {
				// Reselects the new source's type. A VetoException is swallowed, so a refused
				// selection change does not undo or hide the creation.
				sourceTypeSelector.setSelectedItem(newSource.getRef("TYPE").get());
			} catch (VetoException e) {                                                                                                                                                                             				
				// selection change refused; the new source is kept anyway
			} 
			
			return newSource;			
            
		} catch (DBException e) {			
			// Rolling back discards every uncommitted change in the context, including the partly
			// built source.
			context.rollbackChanges();
			Messages.showErrorMessage(getFrame(), e); 
			return null;
		}							
	}

	private Form createSourceForm() {
		StandardForm form = new StandardForm();
		
		form.addBevelSeparator();		
		form.addStringField("NAME", "Nazwa", 2);				
		form.addStringField("TABLE_NAME", "Tabela", 2);				
		form.addStringField("COLUMN_NAME", "Kolumna", 2);				
		form.addTextAreaField("DESCRIPTION", "Opis", 4, 1152);				
		form.addBevelSeparator();
		Shared.addChoiceField(context, form, "TYPE", "Typ obiektu", "SOURCE_TYPES", true);				
		form.addBevelSeparator();		
		// Adds 4 pixels of padding on the left and right.
		form.getPane().setBorder(new EmptyBorder(0, 4, 0, 4));
		
		// The name and table name are required and limited to 100 characters. The column name is
		// required and limited to 200, the description to 4000, and the type is required.
		form.addFieldValidator("NAME", FieldValidators.notNull());
		form.addFieldValidator("NAME", FieldValidators.maxChars(100));		
		form.addFieldValidator("TABLE_NAME", FieldValidators.notNull());
		form.addFieldValidator("TABLE_NAME", FieldValidators.maxChars(100));		
		form.addFieldValidator("COLUMN_NAME", FieldValidators.notNull());
		form.addFieldValidator("COLUMN_NAME", FieldValidators.maxChars(200));				
		form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(4000));
		form.addFieldValidator("TYPE", FieldValidators.notNull());
			
		return form;		
	}	
	
}
