/*
 * A zero-argument function that creates one entity in the given container, commits it at once and
 * returns it. On a DBException it rolls back, shows the error over the component and returns null.
 * A null result makes CreateItemAction skip selecting anything.
 */
package designer.util;

import designer.db.DBContext;

import java.awt.Component;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.util.Function;

class CreateEntityFunction extends Function {

	private final DBContext context;
	private final Object containerID;
	private final Component component;

	CreateEntityFunction(int number, DBContext context, Object containerID, Component component){
		super(number);
		this.context = context;
		this.containerID = containerID;
		this.component = component;
	}

	public Object invoke() {
		try{ Entity entity = context.container(containerID).create();
			context.commitChanges();
			return entity;
		}
		catch(DBException e){
			context.rollbackChanges();
			Messages.showErrorMessage(component, e);
			return null;
		}
	}

}
