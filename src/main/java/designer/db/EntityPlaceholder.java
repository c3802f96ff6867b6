/*
 * Holds a combo-box selection as a container and a key, and resolves it back to an entity on read.
 * set splits an Entity into its container and key and stores any other value as is with no
 * container. get then returns that raw value unchanged.
 */
package designer.db;

import torn.acl.model.AsynchronousDataAccess;
import torn.acl.model.DataAccessState;
import torn.bo.BOSettings;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.delegate.ValueAccess;

public class EntityPlaceholder implements ValueAccess
{
	private final AsynchronousDataAccess dataAccess;
	private EntityContainer container;
	private Object key_value;

	public EntityPlaceholder(Object dataSensitiveObject)
	{
		// Anything that is not an AsynchronousDataAccess is stored as null and is then treated as
		// always ready.
		dataAccess = dataSensitiveObject instanceof AsynchronousDataAccess ? (AsynchronousDataAccess)dataSensitiveObject : null;
	}

	public void set(Object delegation)
	{
		if (delegation instanceof Entity)
		{
			Entity entity = (Entity)delegation;
			container = entity.getContainer();
			key_value = entity.getKey();
		}
		else
		{
			container = null;
			key_value = delegation;
		}
	}

	public Object get()
	{
		// Resolution happens only while the data access is READY; it reports an error object on
		// ERROR and null while loading. A non-asynchronous source (dataAccess null) is always ready.
		if (container != null)
			try
			{
				DataAccessState state = (dataAccess == null) ? DataAccessState.READY : dataAccess.getDataAccessState();
				if (state == DataAccessState.READY)
					return container.getByKey(key_value, false);
				else if (state == DataAccessState.ERROR)
					return BOSettings.getDefaultSettings().getErrorObject();
				else
					return null;
			}
			catch (DBException ex)
			{
				// A failed lookup yields the shared error object, the same as the ERROR state.
				return BOSettings.getDefaultSettings().getErrorObject();
			}
		else
			return key_value;
	}
}
