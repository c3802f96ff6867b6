/*
 * Static helpers over the repository snapshot tables and the stored procedures registered by
 * DBContext. Before a commit, maybeNotifyUpdate checks whether any dirty container maps to a
 * repository table. If so, it clears CREATION_DATE on snapshot 0, so the change is saved with that
 * commit. The other methods create, delete and restore snapshots through StubUtils and read dates
 * back.
 */
package designer.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.tools.ConditionGenerator;
import torn.util.CollectionUtils;

public class Repository
{
	/**
	 * Filled on first use and never reset, so the list is shared by every DBContext.
	 */
	private static String[] cachedRepositoryTables;

	private static void notifyUpdate(DBContext context) throws DBException
	{
		// Key 0 is kept apart from the regular snapshots, which getLastSnapshotDate reads from key
		// 1 upward.
		Entity snapshotLatest = context.container("SNAPSHOTS").getByKey(new Integer(0));
		snapshotLatest.setField("CREATION_DATE", null);
	}

	private static String[] repositoryTables(DBContext context) throws DBException
	{
		if (cachedRepositoryTables == null)
		{
			ArrayList list = new ArrayList();
			Entity[] allObjects = context.container("REPOSITORY_OBJECTS").getAll();

			for (int i = 0; i < allObjects.length; i++)
			{
				Entity entity = allObjects[i];
				if (entity.getField("OBJECT_TYPE").equals("TABLE"))
					list.add(((String)entity.getField("OBJECT_NAME")).toLowerCase());
			}

			cachedRepositoryTables = (String[])list.toArray(new String[list.size()]);
		}

		return cachedRepositoryTables;
	}

	static void maybeNotifyUpdate(DBContext context) throws DBException
	{
		String[] repositoryTables = repositoryTables(context);

		Iterator iterator = context.getModule().getContainers().iterator();

		while (iterator.hasNext())
		{
			EntityContainer container = (EntityContainer)iterator.next();
			if (CollectionUtils.contains(repositoryTables, container.getMetaData().getTableName()))
			{
				if (container.isDirty())
				{
					notifyUpdate(context);
					// Stops at the first dirty repository container, so snapshot 0 is edited at
					// most once per call.
					return;
				}
			}
		}
	}

	public static Entity createSnapshot(DBContext context, String developer, String comment) throws DBException
	{
		Object result = StubUtils.executeStub1(context, "CREATE_SNAPSHOT", new Object[] {developer, comment});
		// The procedure's result is turned into an Integer key through toString; for example, a
		// NUMERIC result of 42 becomes key 42 in SNAPSHOTS.
		return context.container("SNAPSHOTS").getByKey(new Integer(result.toString()));
	}

	public static void deleteSnapshot(DBContext context, Entity snapshot) throws DBException
	{
		StubUtils.executeStub0(context, "DELETE_SNAPSHOT", new Object[] {snapshot.getKey()});
		// Cached entities are flushed after the procedure runs, so later reads come from the
		// database.
		context.getModule().flushCachedData();
	}

	public static void restoreSnapshot(DBContext context, Entity snapshot) throws DBException
	{
		StubUtils.executeStub0(context, "RESTORE_SNAPSHOT", new Object[] {snapshot.getKey(), new Integer(1)});
		context.refreshData();
	}

	public static Date getLastModificationDate(DBContext context) throws DBException
	{
		System.out.println((Date)StubUtils.executeStub1(context, "GET_LAST_MODIFICATION_DATE", new Object[] { }));
		return (Date)StubUtils.executeStub1(context, "GET_LAST_MODIFICATION_DATE", new Object[] { });
	}

	public static Date getLastSnapshotDate(DBContext context) throws DBException
	{
		ConditionGenerator snapshotConditionGenerator = context.condgen("SNAPSHOTS");
		Date snapshotDate = null;
		Entity[] snapshots = context.container("SNAPSHOTS").getAll(snapshotConditionGenerator.keyGreaterOrEqual(new Integer(1)));

		for (int cnt = snapshots.length, i = 0; i < cnt; i++)
		{
			Date currentSnapshotDate = (Date)snapshots[i].getField("CREATION_DATE");
			// Keeps the latest CREATION_DATE among snapshots whose key is at least 1 and returns
			// null when there are none.
			if (snapshotDate == null || currentSnapshotDate.getTime() > snapshotDate.getTime())
				snapshotDate = currentSnapshotDate;
		}

		return snapshotDate;
	}
}
