/*
 * Opens editing for the selected item, but only when it is an Entity; any other selection,
 * including none, does nothing. The item is passed as the single argument, matching the
 * one-argument function that defaultEditItemActionImpl builds.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.acl.Selector;
import torn.bo.Entity;
import torn.gui.ExtendedAction;
import torn.util.Function;
import torn.util.Property;

class EditItemAction extends ExtendedAction {

	private final Selector selector;
	private final Function actionImpl;

	EditItemAction(String name, Property shortDesc, Property icon1, Property icon2, Selector selector, Function actionImpl){
		super(name, shortDesc, icon1, icon2);
		this.selector = selector;
		this.actionImpl = actionImpl;
	}

	public void actionPerformed(ActionEvent event) {
		Object item = selector.getSelectedItem();
		if(item instanceof Entity)
			actionImpl.invoke(item);
	}

}
