/*
 * Shows rows of the PARAMS container in an editable table and lets the user add a parameter
 * through a modal form, delete the selected row, or save the edits made in the table. The
 * constructor wraps the perspective's table model in a BufferTableModel, so cell edits are held
 * there until saving. createContentPane builds the add, delete and save actions. saveParamtersEdit
 * walks every row and column and copies buffered values into the entities through update, then
 * commits once or rolls back. Column positions tie together the ColumnMapping order,
 * parameterAttributes and the cell editor indices, so all three must change together.
 */
package designer.modules;

import designer.db.DBContext;
import designer.gui.DesignerTable;
import designer.gui.StandardFormFrame;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.ActionFactory;
import designer.util.DataTransfer;
import designer.util.Messages;
import designer.util.Shared;
import designer.util.Utils;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

import torn.acl.DefaultTableSelector;
import torn.acl.Selector;
import torn.bo.ColumnMapping;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.meta.SlotType;
import torn.bo.tools.AccessorGenerator;
import torn.bo.tools.ConditionGenerator;
import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.BufferTableModel;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Moduł edycji parametrów.
 */
public class ParametersModule extends Module {
    private final Perspective visibleParameters;
    private final Selector parameterSelector;
    private final BufferTableModel buffer;
    /**
     * Attribute names indexed by table column: entry j must name the attribute mapped to column j
     * in the constructor (column 2, "Strona", is "PAGE"), otherwise update writes a value into the
     * wrong slot.
     */
    private static final String[] parameterAttributes =
        new String[] {
            "PARAM_NR", "ROW_ID", "PAGE", "SOURCE", "OBJECT"
        };
    /**
     * Assigned only in createContentPane, so saveParamtersEdit needs the content pane to be built
     * first; a successful save disables this action.
     */
    private Action editParametersAction; // "&Zapisz" action.
    
    public ParametersModule(DBContext context) {
        super(context, "PARAMETERS_MODULE", "Parametry");
        this.visibleParameters = context.container("PARAMS").
                createFilteredPerspective(ConditionGenerator.empty, true);
        AccessorGenerator accgen = context.accgen("PARAMS"); 
        // Edits stay in this buffer until saving; update reads them back per cell and treats a
        // null modified value as nothing to write.
        buffer = new BufferTableModel(
                    visibleParameters.createTableModel(
                    new ColumnMapping[] {
                        new ColumnMapping("Numer", accgen.createAccessor("PARAM_NR"), true),
                        new ColumnMapping("ROW_ID", accgen.createAccessor("ROW_ID"), true),
                        new ColumnMapping("Strona", accgen.createAccessor("PAGE"), true),
                        new ColumnMapping("Źródło", accgen.createAccessor("SOURCE"), true),
                        new ColumnMapping("Obiekt", accgen.createAccessor("OBJECT"), true)
                    })
                    );
        DesignerTable table = new DesignerTable(buffer, false, false);
        table.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // ustawienie wybierających edytorów komórek
        final TableColumnModel columnModel = table.getColumnModel();
        // Indices 2, 3 and 4 follow the mapping order (Strona, Źródło, Obiekt), so the page,
        // source and object columns get choice editors fed from PAGES, SOURCES and OBJECTS.
        columnModel.getColumn(2).setCellEditor(Shared.createPopupCellEditor(context, "PAGES"));
        columnModel.getColumn(3).setCellEditor(Shared.createPopupCellEditor(context, "SOURCES"));
        columnModel.getColumn(4).setCellEditor(Shared.createPopupCellEditor(context, "OBJECTS"));
        
        // The row mapper ties table rows to entities of visibleParameters; the delete action and
        // the scroll pane both work through this selector's pane.
        parameterSelector = new DefaultTableSelector(
            table,
            table.createRowMapper(visibleParameters));
    }
    
    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar(context);
    }

    public Container createContentPane() {
        // Opens a CreateParameterFrame made through Dynamic.factory, with this module passed as
        // the constructor argument, so the form can reach context and the module frame.
        final Action action_createParameter = new GenericAction(
            "&Dodaj", 
            new Property("ShortDescription", "Dodaj nowy parametr"), 
            new Property("SmallIcon", ResourceManager.getIcon("small/new.gif")), 
            WindowPopupManager.invocation_createSingleWindow(
                Dynamic.factory(CreateParameterFrame.class, new Object[]{this})));
        // The method is looked up by the name string, so renaming saveParamtersEdit also means
        // changing this string.
        final Action action_saveEdit = new GenericAction(
            "&Zapisz", 
            new Property("ShortDescription", "Zapisz wyedytowane wartości"), 
            new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")), 
            new MethodInvocation(this, "saveParamtersEdit"));
        editParametersAction = action_saveEdit;
        Action action_deleteParameter = ActionFactory.deleteItemAction(
            parameterSelector,
            "PARAMS",
            ActionFactory.defaultDeleteItemActionImpl(parameterSelector.getPane(), context, "PARAMS"),
            false);
        // Any change in the buffer re-enables saving after a successful save has disabled it.
        buffer.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                action_saveEdit.setEnabled(true);
            }
        });
        action_saveEdit.setEnabled(true);
        JPanel panel = GUIUtils.createVerticalPanel();
        panel.add(Utils.createRigidVerticalStrut(2));
        panel.add(new JScrollPane(parameterSelector.getPane()));
        panel.add(Utils.createRigidVerticalStrut(2));
        panel.add(
            GUIUtils.createButtonPanel(
                SwingConstants.HORIZONTAL, SwingConstants.CENTER, 2, true,
                new Action[] {action_createParameter, action_deleteParameter, action_saveEdit}));
        panel.add(Utils.createRigidVerticalStrut(2));
        return panel;
    }
    
    /**
     * Copies one buffered cell into its entity: the column index gives the attribute name, which
     * gives the slot index and slot type. FIELD slots take the value as it is. REFERENCE slots
     * take only the key of the chosen value, which must therefore be an Entity because of the
     * cast. Slots of any other type are left untouched.
     */
    private void update(Entity parameter, int row, int column) {
        Object value = buffer.getCellModifiedValue(row, column);
        if(value != null) {
            SlotType type;
            int slot = parameter.getSlotIndex(parameterAttributes[column]);
            type = parameter.getMetaData().getSlotType(slot);
            if(type == SlotType.FIELD) parameter.setField(slot, value);
            else if(type == SlotType.REFERENCE) parameter.getRef(slot).setKey(((Entity)value).getKey());
        }
    }
    
    public void saveParamtersEdit() {
        try {
            // Row i of the buffer is written into entity i of the perspective, so both must list
            // rows in the same order.
            int nrows = visibleParameters.size();
            int ncolumns = buffer.getColumnCount();
            for(int i = 0; i < nrows; i++) {
                Entity parameter = visibleParameters.get(i);
                for(int j = 0; j < ncolumns; j++) update(parameter, i, j);
            }
            // One commit covers every row. On DBException the rollback discards all of the pending
            // changes and the save action stays enabled, so the user can try again.
            context.commitChanges();
            editParametersAction.setEnabled(false);
        }
        catch(DBException ex) {
            context.rollbackChanges();
            Messages.showErrorMessage(getFrame(), ex);
        }
    }
    
    /**
     * Formularz dodawania nowego parametru
     */
    public static class CreateParameterFrame extends StandardFormFrame {
        
        /** Referencja do modułu nadrzędnego. */
        private final ParametersModule owner;
        
        /** Tworzy nowy obiekt <tt>CreateParameterFrame</tt>. */
        public CreateParameterFrame(ParametersModule encl) {
            // Modal, owned by the module frame and centred on it; setupFrame runs before pack, so
            // pack sizes the frame with its contents in place.
            super("Dodaj parametr", 75);
            owner = encl; 
            setModal(true);
            setParentFrame(encl.getFrame());
            setupFrame();
            pack();
            GUIUtils.centerOn(this, encl.getFrame());
        }
        
        /** Tworzy formularz. */
        protected Form createForm() {
            StandardForm form = new StandardForm();
            form.addNumericField("PARAM_NR", "PARAMETER_NR", Integer.class, null, 2);
            form.addNumericField("ROW_ID", "ROW_ID", Integer.class, null, 8);
            Shared.addChoiceField(owner.context, form, "PAGE", "Strona", "PAGES", true);
            Shared.addChoiceField(owner.context, form, "OBJECT", "Obiekt", "OBJECTS", true);
            Shared.addChoiceField(owner.context, form, "SOURCE", "Żródło", "SOURCES", true);
            // PARAM_NR, PAGE, OBJECT and SOURCE are required. ROW_ID may be empty but is limited
            // to 18 digits, and PARAM_NR is limited to 3 digits.
            form.addFieldValidator("PARAM_NR", FieldValidators.notNull());
            form.addFieldValidator("PAGE", FieldValidators.notNull());
            form.addFieldValidator("OBJECT", FieldValidators.notNull());
            form.addFieldValidator("SOURCE", FieldValidators.notNull());
            form.addFieldValidator("ROW_ID", FieldValidators.maxDigits(18));
            form.addFieldValidator("PARAM_NR", FieldValidators.maxDigits(3));
            return form;
        }
        
        /** Dodaje parametr do bazy danych i zatwierdza transakcję. */
        protected boolean performAction() {
            try {
                // Creates a new PARAMS entity and fills it from the form fields, then commits. A
                // DBException rolls back, shows the error and returns false, reporting to the
                // frame that the action failed.
                DataTransfer.importDataToObject(owner.context.container("PARAMS").create(), getForm());
                owner.context.commitChanges();
                return true;
            }
            catch(DBException ex) {
                owner.context.rollbackChanges();
                Messages.showErrorMessage(owner.getFrame(), ex);
                return false;
            }
        }
        
    }

}
