/*
 * Runs the create function with no arguments and selects what it returns, so a newly created
 * entity becomes the current item. A null result selects nothing. A vetoed selection is ignored,
 * because the entity already exists by then.
 */
package designer.util;

import java.awt.event.ActionEvent;

import torn.acl.Selector;
import torn.gui.ExtendedAction;
import torn.util.Function;
import torn.util.Property;
import torn.util.VetoException;

class CreateItemAction extends ExtendedAction {

	private final Function actionImpl;
	private final Selector selector;

	CreateItemAction(String name, Property shortDesc, Property icon1, Property icon2, Function actionImpl, Selector selector){
		super(name, shortDesc, icon1, icon2);
		this.actionImpl = actionImpl;
		this.selector = selector;
	}


	public void actionPerformed(ActionEvent event) {
		Object item = actionImpl.invoke();
		if(item != null)
			try{ selector.setSelectedItem(item); }
			catch(VetoException exc){}
	}

}
