/*
 * Deletes every entity in a Perspective passed as the argument. Zero entities do nothing, one goes
 * to the single-item delete, and more go to the batch delete over getAll(). A DBException thrown
 * while reading the perspective is caught here and shown as a message. Failures during the
 * deletion itself are handled inside ActionFactory. Returns null.
 */
package designer.util;

import designer.db.DBContext;

import java.awt.Component;

import torn.bo.DBException;
import torn.bo.Perspective;
import torn.util.Function;

class DeletePerspectiveItemsFunction extends Function {

	private final Component component;
	private final DBContext context;
	private final Object containerID;

	DeletePerspectiveItemsFunction(int number, Component component, DBContext context, Object containerID){
		super(number);
		this.component = component;
		this.context = context;
		this.containerID = containerID;
	}

	public Object invoke(Object item) {
		Perspective perspective = (Perspective) item;
		try{
			switch(perspective.size()){
				case 0:
					break;
				case 1:
					ActionFactory.delete(component, context, containerID, perspective.get(0));
					break;
				default:
					ActionFactory.deleteAll(component, context, containerID, perspective.getAll());
					break;
			}
		}
		catch(DBException dbe){
			Messages.showErrorMessage(component, "Nie mo\u017cna usun\u0105\u0107 elementu, poniewa\u017c \n" + "odwo\u0142uj\u0105 si\u0119 do niego inne rekordy.");
		}
		return null;
	}

}
