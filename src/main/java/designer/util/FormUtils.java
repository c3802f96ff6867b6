package designer.util;

import designer.db.EntityPlaceholder;

import java.awt.Component;

import javax.swing.ListModel;

import torn.gui.AugmentedListModel;
import torn.gui.DataModels;
import torn.gui.form.FieldGetMethod;
import torn.gui.form.FieldSetMethod;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;

public class FormUtils {
	/**
	 * The surrogate stands for null in the field: null is shown as the surrogate, and the
	 * surrogate reads back as null.
	 */
	public static void setValueForNull(Form form, Object fieldId, final Object surrogateForNull) {
		form.setFieldSetMethod(fieldId, new FieldSetMethod() {
			public void set(FormField field, Object value) {
				field.setContentsImpl((value == null) ? surrogateForNull : value);
			}
		});
		form.setFieldGetMethod(fieldId, new FieldGetMethod() {
			public Object get(FormField field) {
				Object val = field.getContentsImpl();
				// The surrogate must not be null, and any real value equal to it also reads back
				// as null.
				return surrogateForNull.equals(val) ? null : val;
			}
		});
	}
	
	/**
	 * Adds a choice field containing items taken from certain model with
	 * additionally 'null' option. Useful for optional foreign keys.
	 * 
	 * @param form the form to set things up
	 * @param fieldId identification for field
	 * @param title title to be displayed at the left side of field
	 * @param baseModel base model for choices, usually obtained from Entity.getReferencedEntityModel()
	 * @param nullField value standing for the 'null' option
	 * @param component component passed on to the choice field
	 * @param position management parameter, determines method of field
	 * positioning, and looks and behavior of field
	 */
	
	public static void addChoiceFieldWithNullOption(StandardForm form, Object fieldId, String title, ListModel baseModel, 
		Object nullField, Component component, int position)
	{
		// The null option is appended after the base model items.
		form.addChoiceField(
			fieldId,
			title, 
			DataModels.createComboBoxModel(
				new AugmentedListModel(baseModel, new Object[] {nullField}),
				new EntityPlaceholder(baseModel)
			),
			component,
			position
		);
		// Must follow adding the field so the set and get methods bind to the new field.
		setValueForNull(form, fieldId, nullField);
	}
}
