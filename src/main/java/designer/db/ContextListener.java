/*
 * Callback for database contexts being added or removed and for changes of the active context.
 */
package designer.db;

import java.util.EventListener;

public interface ContextListener extends EventListener
{
	public void contextAdded(DBContext context);
	public void contextRemoved(DBContext context);
	public void activeContextChanged(DBContext oldContext, DBContext newContext);
}
