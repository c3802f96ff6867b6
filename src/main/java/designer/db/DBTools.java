/*
 * Static helpers shared by every DBContext: a single exception handler instance, a reconnection
 * hook bound to a session, and a one-time process-wide LOB cache.
 */
package designer.db;

import designer.Globals;
import designer.error.ErrorFrame;
import designer.error.ErrorView;
import designer.util.Messages;

import java.sql.Connection;
import java.sql.SQLException;

import torn.bo.ConnectionRegenerator;
import torn.bo.ExceptionHandler;
import torn.bo.types.LobHandler;
import torn.cache.LimitedVolumeCache;
import torn.cache.SizeDeterminer;
import torn.util.Session;

class DBTools
{
	private static final ExceptionHandler exceptionHandler = createExceptionHandler();
	private static boolean lobCacheCreated = false;

	private static ExceptionHandler createExceptionHandler()
	{
		return new ExceptionHandler()
		{
			public void handleError(SQLException e)
			{
				if (Globals.getBooleanParameter("debug.trace_queries"))
					e.printStackTrace(System.out);

				// Walks the chain through getNextException, so each linked exception, not just the
				// first, is added to the error frame and shown as an asynchronous message.
				while (e != null)
				{
					ErrorFrame.getInstance().addError(ErrorView.ERROR, e);
					Messages.asynchronousError(e);
					e = e.getNextException();
				}
			}
		};
	}

	public static ExceptionHandler getExceptionHandler()
	{
		return exceptionHandler;
	}

	public static ConnectionRegenerator createConnectionRegenerator(final Session session)
	{
		return new ConnectionRegenerator()
		{
			public Connection regenerateConnection(Connection obsoleteConnection)
			{
				// A null session yields no replacement connection instead of throwing.
				if (session == null)
					return null;
				else
					return session.regenerateConnection();
			}
		};
	}

	public static void createLOBCache()
	{
		if (!lobCacheCreated)
		{
			// The cache limit is 1 << 20 = 1,048,576 units as measured by the determiner: bytes
			// for byte arrays and chars for strings, while any other cached type throws
			// IllegalStateException.
			LobHandler.setLobCache(new LimitedVolumeCache(1 << 20, new SizeDeterminer()
			{
				public int getSize(Object object)
				{
					if (object instanceof byte[])
						return ((byte[])object).length;
					if (object instanceof String)
						return ((String)object).length();
					else
						throw new IllegalStateException();
				}
			}));

			lobCacheCreated = true;
		}
	}
}
