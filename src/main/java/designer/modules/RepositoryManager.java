/*
 * Shows the stored snapshots in a table, with the selected one displayed in a form beside it, and
 * offers create, restore and delete buttons below. The constructor builds the filtered
 * perspective, the table selector and the view form. It also ties the enabled state of restore and
 * delete, and the form's contents, to the table selection. createContentPane only lays out those
 * prebuilt components, so it relies on the constructor having run. The buttons reach the public
 * methods create, restore and delete through MethodInvocation by name. Every database call goes
 * through Repository and reports a DBException as an error message instead of throwing it.
 */
package designer.modules;

import designer.db.DBContext;
import designer.db.Repository;
import designer.gui.Borders;
import designer.gui.DesignerTable;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.ActionFactory;
import designer.util.DataFormats;
import designer.util.DataTransfer;
import designer.util.Messages;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import torn.acl.DefaultTableSelector;
import torn.acl.Selector;
import torn.bo.ColumnMapping;
import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.tools.AccessorGenerator;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;
import torn.gui.input.InputValidator;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;

public class RepositoryManager extends Module {

	/**
	 * Field initializers run before the constructor body, so the actions exist when the
	 * constructor wires them up; the method name string must match the public method it invokes.
	 */
	private Action action_create = new GenericAction("&Stwórz", 
		new Property(Action.SHORT_DESCRIPTION, "Stwórz nową migawkę z aktualną zawartością PALIO"),
		new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/snapshot-create.gif")),										
		new MethodInvocation(this, "create")
	);

	/**
	 * Enabled only while a snapshot row is selected, as set up in the constructor.
	 */
	private Action action_restore = new GenericAction("&Wczytaj", 
		new Property(Action.SHORT_DESCRIPTION, "Zastąp zawartość PALIO danymi wczytanymi z tej migawki"),
		new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/snapshot-restore.gif")),                                                                                                   
		new MethodInvocation(this, "restore")
	);

	/**
	 * Like restore, this action is enabled only while a row is selected; create has no such
	 * binding and is always available.
	 */
	private Action action_delete = new GenericAction("&Usuń", 
		new Property(Action.SHORT_DESCRIPTION, "Usuń tę migawkę"),
		new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/snapshot-delete.gif")),                                                                                                   
		new MethodInvocation(this, "delete")
	);

	
	/**
	 * Shared by the table model and the row mapper, so table rows and the selected entities come
	 * from the same filtered view.
	 */
	private final Perspective visibleSnapshots;
	private final Selector snapshotSelector;

	private final Form snapshotViewForm;
	private Form snapshotEditoForm;	

	public RepositoryManager(DBContext context) {
		super(context, "REPOSITORY_MANAGER", "Zarządzanie repozytorium");

		// Only snapshots whose key is 1 or more are listed, so a record with key 0 never appears
		// in the table and can't be restored or deleted from here.
		Condition invisibleFilter = context.condgen("SNAPSHOTS").keyGreaterOrEqual(new Integer(1));
		visibleSnapshots = context.container("SNAPSHOTS").createFilteredPerspective(invisibleFilter, true);
		
		AccessorGenerator ag = context.accgen("SNAPSHOTS");

		// The three columns show the name, user and creation date accessors over the filtered
		// perspective.
		DesignerTable table = new DesignerTable(visibleSnapshots.createTableModel( 				
            new ColumnMapping[] {			
				new ColumnMapping("Nazwa", ag.createAccessor("NAME")),                            
				new ColumnMapping("Użytkownik", ag.createAccessor("CREATION_USER")),
				new ColumnMapping("Data", ag.createAccessor("CREATION_DATE"))
			}			
		));
				
		// The row mapper turns the selected table row back into an Entity of visibleSnapshots,
		// which delete and restore cast and use.
		snapshotSelector = new DefaultTableSelector(table, table.createRowMapper(visibleSnapshots));

		snapshotViewForm = createSnapshotViewForm();

		ActionFactory.enableWhenItemSelected(snapshotSelector, action_restore);		
		ActionFactory.enableWhenItemSelected(snapshotSelector, action_delete);
					
		// Fills the view form with the fields of whichever snapshot is selected.
		DataTransfer.displayDataInForm(context, snapshotViewForm, snapshotSelector, false);
	}

	public Container createContentPane() {
		return Utils.centerSouthPane(createMainPane(), createButtonBar());
	}

    private Component createMainPane() {
		JLabel title = new JLabel("Dostępne migawki", ResourceManager.getIcon("small/snapshot.gif"), SwingConstants.CENTER);
		title.setBorder(Borders.empty2Pixels);
		title.setForeground(Color.black);

        // The title and scrollable table sit on one side of the split and the read-only view form
        // on the other, divided at a 0.3 proportion.
        return Utils.createHorizontalSplit(
			Utils.northCenterPane(			
				GUIUtils.centerHorizontally(title),
				new JScrollPane(snapshotSelector.getPane())
			),
			snapshotViewForm.getPane(),
			0.3f
		);
    }
	
	private Component createButtonBar() {
		return Utils.createBottomButtonBar(new Object[] { action_create, action_delete, action_restore });
	}
	
	public JMenuBar createMenuBar() {
		return CommonActions.createMenuBar(context);
	}

	/**
	 * The edit form is built once and then reused. Text left from an earlier dialog stays in it,
	 * and the default name keeps the date of the first call.
	 */
	public void create() {
		if (snapshotEditoForm == null) snapshotEditoForm = createSnapshotEditForm();
		// Form validation runs inside the dialog; a ValidationException is shown to the user and
		// turned into false, so the input is rejected.
		InputValidator validator = new InputValidator() {
			public boolean validate(InputElement form) { 
				try {
					snapshotEditoForm.validateContents(); return true;
				} catch (ValidationException e) {
					Messages.showErrorMessage(null, e); return false;
				}			
			}
		};

		Object dialoginput = InputDialog.getUserInput(
			getFrame(), 
			"Podaj opis migawki", 
			null, 
			InputElements.createFormInput(snapshotEditoForm),
			validator
		);

		// A null result means the dialog was cancelled, and nothing is saved.
		if (dialoginput == null) return; // cancel

		try {
			// Values are read from the form itself, not from the dialog's return value.
			String name = (String) snapshotEditoForm.getField("NAME");
			String decription = (String) snapshotEditoForm.getField("DESCRIPTION");
			Repository.createSnapshot(context, name, decription);
		} catch (DBException e) {
			Messages.showErrorMessage(getFrame(), e);
		}
	}

	/**
	 * Does nothing when no row is selected; otherwise it deletes only after the user confirms.
	 */
	public void delete() {
		Entity snapshot = (Entity) snapshotSelector.getSelectedItem();
		if (snapshot != null) {
			if (!Messages.confirm(getFrame(), "Na pewno chcesz usunąć migawkę " + snapshot + " ?")) return;
			try {
				Repository.deleteSnapshot(context, snapshot);
			} catch (DBException e) {
				Messages.showErrorMessage(getFrame(), e);
			}
		}
	}

	/**
	 * Asks up to two questions before overwriting the current content. The first confirms the
	 * restore. A second, stronger warning appears if no snapshot has ever been saved, or if the
	 * last snapshot is older than the last change. For example, a change at 10:05 with a snapshot
	 * at 10:00 warns, while a snapshot at or after 10:05 does not.
	 */
	public void restore() {
		Entity snapshot = (Entity) snapshotSelector.getSelectedItem();
		if (snapshot == null) return;

		try {
			if (!Messages.confirm(getFrame(), "Na pewno chcesz zmienić zawartość PALIO na zawartość migawki " + snapshot + " ?")) return;

			Date lastModificationDate = Repository.getLastModificationDate(context);
			Date lastSnapshotDate = Repository.getLastSnapshotDate(context);

			if (lastSnapshotDate == null) {
				if (!Messages.confirm(getFrame(), 
					"UWAGA ! Zawartość PALIO nie została zapisana do żadnej migawki.\n" +
					"Bieżąca zawartość PALIO zostanie stracona.\n" +
					"Kontynuować ?"
				)) return;
			} else if (lastSnapshotDate.getTime() < lastModificationDate.getTime()) {
				if (!Messages.confirm(getFrame(), 
					"UWAGA ! Ostatnia zmiana PALIO nastąpiła : " + 
					DataFormats.longTimestampFormat.format(lastModificationDate) +		
					", ostatnia zapisana migawka : " + 
					DataFormats.longTimestampFormat.format(lastSnapshotDate) +
					".\nBieżąca zawartość PALIO zostanie stracona.\n" +
					"Kontynuować ?"
				)) return;
			}

			// Runs only after every confirmation above has been accepted.
			Repository.restoreSnapshot(context, snapshot);

		} catch (DBException e) {
			Messages.showErrorMessage(getFrame(), e);
		}						
	}

	/**
	 * The name, user and date are read-only; the description is shown in a text area.
	 */
	private static Form createSnapshotViewForm() {
		StandardForm form = new StandardForm();
		form.addStringField("NAME", "Nazwa", StandardForm.READ_ONLY);
		form.addStringField("CREATION_USER", "Użytkownik", StandardForm.READ_ONLY);		
		form.addSimpleDateField("CREATION_DATE", "Data", DataFormats.longTimestampFormat, StandardForm.READ_ONLY);				
		form.addTextAreaField("DESCRIPTION", "Opis", 8, 1184);
		return form;
	}

	/**
	 * The name is required and limited to 40 characters, and the description to 2000. The default
	 * name is built from today's short date format.
	 */
	private static Form createSnapshotEditForm() {
		StandardForm form = new StandardForm();
		form.addStringField("NAME", "Nazwa", 8);
		form.addTextAreaField("DESCRIPTION", "Opis", 8, 1160);
	
		form.addFieldValidator("NAME", FieldValidators.notNull());
		form.addFieldValidator("NAME", FieldValidators.maxChars(40));		
		form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(2000));

		form.setField("NAME", "Wersja z dnia " + DataFormats.shortDateFormat.format(new Date()) );

		return form;
	}	
	
}
