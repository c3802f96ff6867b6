/*
 * Prompts for a name, then creates an entity in the container with NAME set to that name, commits,
 * and returns the entity. A null answer from the dialog creates nothing, though an empty name is
 * not rejected here. A DBException rolls back, shows the error and falls through to return null,
 * the same result as a cancelled prompt.
 */
package designer.util;

import designer.db.DBContext;

import java.awt.Component;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.gui.input.InputDialog;
import torn.util.Function;

class CreateNamedEntityFunction extends Function {

	private final Component component;
	private final DBContext context;
	private final Object containerID;

	CreateNamedEntityFunction(int number, Component component, DBContext context, Object containerID){
		super(number);
		this.component = component;
		this.context = context;
		this.containerID = containerID;
	}

	public Object invoke() {
		String name = InputDialog.getUserInput(component, "Podaj nazw\u0119");
		if(name != null){
			try{ Entity entity = context.container(containerID).create();
				entity.setField("NAME", name);
				context.commitChanges();
				return entity;
			}
			catch(DBException e){
				context.rollbackChanges();
				Messages.showErrorMessage(component, e);
			}
		}
		return null;
	}

}
