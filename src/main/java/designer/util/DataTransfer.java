/*
 * Moves values between entity slots and forms. Forms read an entity through an anonymous
 * DataSource, and entities are filled from any DataSource. displayDataInForm hooks a selector so
 * that each selection change runs fillForm, which imports the selected entity or clears and
 * disables the form.
 */
package designer.util;

import designer.db.DBContext;

import java.util.Collection;

import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityUtils;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotMetaData;
import torn.bo.meta.SlotType;
import torn.gui.form.Form;
import torn.plug.DataSource;
import torn.plug.DataTarget;

/**
 * Transfers data between forms and entities. This class simplifies 
 * initialization of forms from data obtained from database.
 * 
 */

public class DataTransfer {
	public static void importDataToObject(Entity object, DataSource source) throws DBException {
		EntityMetaData metaData = object.getMetaData();
		Collection fields = source.getFields();
		int slotCount = metaData.getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
			SlotMetaData slotMetaData = metaData.getSlotMetaData(slotIndex);
			// Read-only and LOB slots are never written, even when the source supplies a value for
			// them.
			if (slotMetaData.isReadOnly() || slotMetaData.getType() == SlotType.LOB) {
				continue;
			}
			Object slotId = slotMetaData.getId();
			// Slots whose id the source does not list keep their current contents.
			if (fields.contains(slotId)) {
				EntityUtils.setSlotContents(object, slotIndex, source.getField(slotId));
			}
		}
	}
	
	public static void importDataFromObject(final DBContext context, DataTarget target, final Entity object) throws DBException {
		object.getMetaData();
		// getField cannot throw the checked DBException, so the first failure is stored here.
		// Later fields then return null without touching the entity, and the stored exception is
		// rethrown once importData returns.
		final DBException[] ex = new DBException[1];
		
		target.importData(new DataSource() {
			public Collection getFields() {
				return context.slotNameCollection(object.getMetaData().getId());
			}
			
			public Object getField(Object fieldId) {
				if (ex[0] != null) {
					return null;
				}
				try {
					return EntityUtils.getSlotContents(object, fieldId);
				}
				catch (DBException de) {
					ex[0] = de;
					return null;
				}
			}
		});
		
		if (ex[0] != null) {
			throw ex[0];
		}
	}
	
	/**
	 * Whenever item selected in given selector changes, imports newly selected
	 * object into given form.
	 * 
	 * @param context context.
	 * @param form form.
	 * @param selector selector of entities.
	 * @param acceptContents whether to accept contents of form immediately after
	 * each import.
	 */
	
	public static void displayDataInForm(final DBContext context, final Form form, final Selector selector, final boolean acceptContents) {
		selector.addItemSelectionListener(new ItemSelectionListener() {
			public void selectedItemChanged(ItemSelectionEvent e) {
				fillForm(context, form, selector);
				if (acceptContents) {
					form.acceptContents();
				}
			}
		});
		// The first fill and accept run immediately and regardless of acceptContents; that flag
		// only governs fills triggered by later selection changes.
		fillForm(context, form, selector);
		form.acceptContents();
	}
	
	/**
	 * A null selection or a DBException both leave the form cleared and disabled; the exception is
	 * shown to the user instead of being propagated.
	 */
	private static void fillForm(DBContext context, Form form, Selector selector) {
		try {
			Entity ent = (Entity) selector.getSelectedItem();
			if (ent == null) {
				form.clear();
				form.setEnabled(false);
			}
			else {
				importDataFromObject(context, form, ent);
				form.setEnabled(true);
			}
		}
		catch (DBException dbe) {
			form.clear();
			form.setEnabled(false);
			Messages.showErrorMessage(form.getPane(), dbe);
		}
	}
}
