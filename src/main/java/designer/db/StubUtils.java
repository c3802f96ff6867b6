/*
 * Runs a stored procedure registered in DBContext by its short name through the module's execute
 * call, using the connection context it provides. executeStub1 returns element 0 of the invoke
 * result, while executeStub0 discards the result and returns nothing.
 */
package designer.db;

import java.sql.SQLException;

import torn.bo.ConnectionContext;
import torn.bo.DBException;
import torn.bo.DatabaseOperation;

public class StubUtils
{
	public static Object executeStub1(DBContext context, final String stubName, final Object[] args) throws DBException
	{
		return context.getModule().execute(new DatabaseOperation()
		{
			public Object run(ConnectionContext connectionContext) throws java.sql.SQLException
			{
				return connectionContext.getProcedure(stubName).invoke(args)[0];
			}
		});
	}

	public static void executeStub0(DBContext context, final String stubName, final Object[] args) throws DBException
	{
		context.getModule().execute(new DatabaseOperation()
		{
			public Object run(ConnectionContext connectionContext) throws java.sql.SQLException
			{
				connectionContext.getProcedure(stubName).invoke(args);
				return null;
			}
		});
	}
}
