/*
 * Passes the whole perspective, not an array of its entities, to the delete function. That
 * function must therefore accept a Perspective, as DeletePerspectiveItemsFunction does. An empty
 * perspective does nothing.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.bo.Perspective;
import torn.gui.ExtendedAction;
import torn.util.Function;
import torn.util.Property;

class DeleteAllItemsAction extends ExtendedAction {

	private final Perspective items;
	private final Function actionImpl;

	DeleteAllItemsAction(String name, Property shortDesc, Property icon1, Property icon2, Perspective items, Function actionImpl){
		super(name, shortDesc, icon1, icon2);
		this.items = items;
		this.actionImpl = actionImpl;
	}

	public void actionPerformed(ActionEvent e) {
		if(items.size() > 0)
			actionImpl.invoke(items);
	}

}
