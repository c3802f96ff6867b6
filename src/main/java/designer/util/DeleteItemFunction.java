/*
 * Routes its argument to ActionFactory's deletion helpers. A one-element Object[] goes to the
 * single-item delete, and a longer array goes to the batch delete with the counted confirmation.
 * An empty array does nothing, and any other argument is deleted as a single item. Every element
 * must be an Entity, as the casts require. Always returns null.
 */
package designer.util;

import designer.db.DBContext;

import java.awt.Component;

import torn.bo.Entity;
import torn.util.Function;

class DeleteItemFunction extends Function {

	private final Component component;
	private final DBContext context;
	private final Object containerID;

	DeleteItemFunction(int number, Component component, DBContext context, Object containerID){
		super(number);
		this.component = component;
		this.context = context;
		this.containerID = containerID;
	}

	public Object invoke(Object item) {
		if(item instanceof Object[]){
			Object[] items = (Object[]) item;
			switch(items.length){
				case 0:
					break;
				case 1:
					ActionFactory.delete(component, context, containerID, (Entity) items[0]);
					break;
				default:
					ActionFactory.deleteAll(component, context, containerID, items);
					break;
			}
		}
		else
			ActionFactory.delete(component, context, containerID, (Entity) item);
		return null;
	}
}
