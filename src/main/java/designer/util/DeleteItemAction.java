/*
 * Reads the selection and hands it to the delete function. With multiple delete allowed, every
 * selected item is passed as one Object[], even when only one item is selected. Otherwise the
 * single selected item is passed. An empty selection skips the call in both modes, so the function
 * never receives an empty array or null from here.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.acl.Selector;
import torn.gui.ExtendedAction;
import torn.util.Function;
import torn.util.Property;

class DeleteItemAction extends ExtendedAction {

	private final boolean allowMultipleDelete;
	private final Selector selector;
	private final Function actionImpl;

	DeleteItemAction(String name, Property shortDesc, Property icon1, Property icon2, boolean allowMultipleDelete, Selector selector, Function actionImpl){
		super(name, shortDesc, icon1, icon2);
		this.allowMultipleDelete = allowMultipleDelete;
		this.selector = selector;
		this.actionImpl = actionImpl;
	}

	public void actionPerformed(ActionEvent e) {
		if(allowMultipleDelete){
			Object[] items = selector.getSelectedItems();
			if(items.length > 0)
				actionImpl.invoke(items);
		}
		else{
			Object item = selector.getSelectedItem();
			if(item != null)
				actionImpl.invoke(item);
		}
	}

}
