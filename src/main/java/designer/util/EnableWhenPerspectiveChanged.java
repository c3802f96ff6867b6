/*
 * Keeps an action enabled exactly while the perspective holds at least one entity. The size is
 * rechecked after entities are added or removed and after the contents change.
 * ActionFactory.enableWhenItemSelected(Perspective, ...) installs this listener and sets the
 * starting state.
 */
package designer.util;

import javax.swing.Action;

import torn.bo.Perspective;
import torn.bo.event.PerspectiveAdapter;
import torn.bo.event.PerspectiveEvent;

class EnableWhenPerspectiveChanged extends PerspectiveAdapter  {

	private final Action action;
	private final Perspective perspective;

	EnableWhenPerspectiveChanged(Action action, Perspective perspective){
		this.action = action;
		this.perspective = perspective;
	}

	public void entitiesAdded(PerspectiveEvent event) {
		action.setEnabled(perspective.size() > 0);
	}

	public void entitiesRemoved(PerspectiveEvent event) {
		action.setEnabled(perspective.size() > 0);
	}

	public void contentsChanged(PerspectiveEvent event) {
		action.setEnabled(perspective.size() > 0);
	}

}
