/*
 * Builds one database module per session and acts as the factory and cache for objects tied to it.
 * The constructor first probes the schema for jPalio. It then sets up the module with exception
 * handling, batch updates, core metadata, reconnection and the live connection, and finally
 * registers stored procedures and the popup-delay preference. Accessor and condition generators,
 * list models and slot-name collections are each cached per container key in HashMaps, so repeated
 * calls with an equal key return the same instance. destroy detaches the connection and disposes
 * the preference listener.
 */
package designer.db;

import designer.Globals;
import designer.util.Disposal;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

import torn.bo.ConnectionContext;
import torn.bo.DBException;
import torn.bo.DatabaseModule;
import torn.bo.DefaultDatabaseModule;
import torn.bo.EntityContainer;
import torn.bo.Perspective;
import torn.bo.log.Log;
import torn.bo.meta.EntityMetaData;
import torn.bo.tools.AccessorGenerator;
import torn.bo.tools.ConditionGenerator;
import torn.gui.DataModels;
import torn.gui.ListSorter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Session;

/**
  * Encapsulates setting and resetting connection, and creating
  * entity containers, accessor generators, condition generators
  * and other core elements.
  */
public final class DBContext
{
	private final DefaultDatabaseModule module;
	private final String userLogin;
	private final Session session;
	private final String name;
	private final boolean jPalio;
	private final AsynchronousDataAccessAdapter adapter;
	private final HashMap accessorGeneratorCache = new HashMap(17);
	private HashMap sortedListModelCache;
	private HashMap unsortedListModelCache;
	private HashMap choiceListModelCache;
	private final HashMap conditionGeneratorCache = new HashMap(17);

	private final HashMap slotNameCollections = new HashMap(53);
	private final Disposables disposables = new Disposables();

	public DBContext(String name, String userLogin, Session session) throws SQLException
	{
		this.userLogin = userLogin;
		this.name = name;
		this.session = session;
		// The flag must be known before CoreMetaData.createModuleObjects below, which takes it as
		// an argument.
		this.jPalio = checkIfJPalio(session);

		module = new DefaultDatabaseModule();
		module.setExceptionHandler(DBTools.getExceptionHandler());
		// DBTools guards this with a static flag, so the process-wide LOB cache is installed only
		// once, however many contexts are built.
		DBTools.createLOBCache();

		adapter = new AsynchronousDataAccessAdapter(module);
		// Initial 2000 ms popup delay; installPreferences below overwrites it with the stored
		// preference, whose default is also 2000.
		adapter.setTimeToPopupDialog(2000);

		module.setUseBatchUpdate(true);

		try
		{
			CoreMetaData.createModuleObjects(module, jPalio);
		}
		catch (ParseException e)
		{
			// A parse failure in the built-in metadata is turned into an InternalError, so the
			// constructor declares only SQLException.
			throw new InternalError("Error initializing core meta data : " + e.getMessage());
		}

		module.setConnectionRegenerator(DBTools.createConnectionRegenerator(session));
		module.setReconnectUsingSeparateThread(true);
		module.checkConsistency();
		// The connection is attached only after the regenerator, the reconnect mode and the
		// consistency check are in place.
		module.setConnection(session.getConnection());

		// Procedures are registered on the module's connection context, where StubUtils later
		// looks them up by these short names.
		registerStoredProcedures();

		installPreferences();

		ConnectionStateMonitor.install(this);
	}

	public String getUserLogin()
	{
		return userLogin;
	}

	/**
	 * Probes for the p_tree_types table: a successful query means jPalio, the TABLE_DOES_NOT_EXIST
	 * error code means not, and any other SQL error propagates to the constructor. The statement
	 * is closed in all three cases.
	 */
	private static boolean checkIfJPalio(Session session) throws java.sql.SQLException
	{
		java.sql.Statement statement = session.getConnection().createStatement();

		try
		{
			statement.executeQuery("SELECT id FROM p_tree_types WHERE id = 0").close();
			return true;
		}
		catch (java.sql.SQLException e)
		{
			if (e.getErrorCode() == SQLConstants.TABLE_DOES_NOT_EXIST)
				return false;
			else
				throw e;
		}
		finally
		{
			statement.close();
		}
	}

	public boolean isJPalio()
	{
		return jPalio;
	}

	public Connection getConnection()
	{
		return session.getConnection();
	}

	public String getName()
	{
		return name;
	}

	public Session getSession()
	{
		return session;
	}

	public DatabaseModule getModule()
	{
		return module;
	}

	public EntityContainer container(Object key)
	{
		return module.getContainer(key);
	}

	/**
	 * Lazily creates and caches one generator per key, so a later call with an equal key returns
	 * the same instance.
	 */
	public AccessorGenerator accgen(Object key)
	{
		AccessorGenerator rv = (AccessorGenerator)accessorGeneratorCache.get(key);
		if (rv == null)
		{
			rv = new AccessorGenerator(container(key));
			accessorGeneratorCache.put(key, rv);
		}

		return rv;
	}

	private ListModel createSortedListModel(Object containerKey)
	{
		return sortedListModel(container(containerKey).createFilteredPerspective(ConditionGenerator.empty, true));
	}

	private ListModel createUnsortedListModel(Object containerKey)
	{
		return unsortedListModel(container(containerKey).createFilteredPerspective(ConditionGenerator.empty, true));
	}

	private ListModel createChoiceListModel(Object containerKey)
	{
		// The choice model proxies the cached unsorted model, so it shares that model's
		// perspective and events instead of building a second one.
		ListModel model = unsortedListModel(containerKey);
		return new ChoiceListProxy(this, model);
	}

	public ListModel sortedListModel(Perspective perspective)
	{
		// The sorter sits inside the asynchronous adapter, so the adapter exposes the already
		// sorted order.
		return adapter.adaptListModel(new ListSorter(perspective.createListModel()));
	}

	public ListModel unsortedListModel(Perspective perspective)
	{
		return adapter.adaptListModel(perspective.createListModel());
	}

	/**
	 * The cache map is created on first use; the Perspective overloads above are not cached and
	 * build a new model on every call.
	 */
	public ListModel sortedListModel(Object containerKey) 
	{
		if (sortedListModelCache == null)
			sortedListModelCache = new HashMap(37);

		ListModel rv = (ListModel)sortedListModelCache.get(containerKey);

		if (rv == null)
		{
			rv = createSortedListModel(containerKey);
			sortedListModelCache.put(containerKey, rv);
		}

		return rv;
	}

	public ListModel unsortedListModel(Object containerKey)
	{
		if (unsortedListModelCache == null)
			unsortedListModelCache = new HashMap(37);

		ListModel rv = (ListModel)unsortedListModelCache.get(containerKey);

		if (rv == null)
		{
			rv = createUnsortedListModel(containerKey);
			unsortedListModelCache.put(containerKey, rv);
		}

		return rv;
	}

	public ListModel choiceListModel(Object containerKey)
	{
		if (choiceListModelCache == null)
			choiceListModelCache = new HashMap(37);

		ListModel rv = (ListModel)choiceListModelCache.get(containerKey);

		if (rv == null)
		{
			rv = createChoiceListModel(containerKey);
			choiceListModelCache.put(containerKey, rv);
		}

		return rv;
	}

	public ComboBoxModel sortedComboBoxModel(Object containerKey)
	{
		ListModel listModel = sortedListModel(containerKey);
		// The placeholder gets the same list model, so when that model is an
		// AsynchronousDataAccess, the selected key resolves only while it is ready.
		return DataModels.createComboBoxModel(listModel, new EntityPlaceholder(listModel));
	}

	public ConditionGenerator condgen(Object key)
	{
		ConditionGenerator rv = (ConditionGenerator)conditionGeneratorCache.get(key);
		if (rv == null)
		{
			rv = new ConditionGenerator(container(key));
			conditionGeneratorCache.put(key, rv);
		}

		return rv;
	}

	public Collection slotNameCollection(Object key)
	{
		Collection collection = (Collection)slotNameCollections.get(key);

		if (collection == null)
		{
			EntityMetaData metaData = container(key).getMetaData();
			// On first call builds the slot ids in metadata order, for example three slots yield
			// [id0, id1, id2]; Arrays.asList makes the list fixed-size, and the same list is
			// returned afterwards.
			Object[] names = new Object[metaData.getSlotCount()];
			for (int cnt = metaData.getSlotCount(), i = 0; i < cnt; i++)
				names[i] = metaData.getSlotId(i);

			collection = Arrays.asList(names);
			slotNameCollections.put(key, collection);
			return collection;
		}

		return collection;
	}

	public void refreshData()
	{
		module.flushCachedData();
	}

	public void commitChanges() throws DBException
	{
		// Runs before the module commit because it checks whether repository containers are dirty
		// and edits the snapshot entity, which must happen while the changes are still pending.
		if (Globals.getBooleanParameter("modules.repository"))
			Repository.maybeNotifyUpdate(this);
		module.commitChanges();
	}

	public void rollbackChanges()
	{
		module.rollbackChanges();
	}

	private void registerStoredProcedures()
	{
		ConnectionContext connectionContext = module.getConnectionContext();

		// Each int array lists the parameters in order, combining a direction (IN or OUT) with a
		// java.sql.Types code by bitwise OR.
		connectionContext.registerProcedure("CREATE_SNAPSHOT", "REPOSITORY_PROCEDURES.CREATE_SNAPSHOT", new int[] {ConnectionContext.OUT | Types.NUMERIC,
			ConnectionContext.IN | Types.VARCHAR, ConnectionContext.IN | Types.VARCHAR});
		connectionContext.registerProcedure("DELETE_SNAPSHOT", "REPOSITORY_PROCEDURES.DELETE_SNAPSHOT", new int[] {ConnectionContext.IN | Types.NUMERIC});
		connectionContext.registerProcedure("RESTORE_SNAPSHOT", "REPOSITORY_PROCEDURES.RESTORE_SNAPSHOT", new int[] {ConnectionContext.IN | Types.NUMERIC, ConnectionContext.IN | Types.NUMERIC});
		connectionContext.registerProcedure("GET_LAST_MODIFICATION_DATE", "REPOSITORY_PROCEDURES.GET_LAST_MODIFICATION_DATE",
			new int[] {ConnectionContext.OUT | Types.TIMESTAMP});

		connectionContext.registerProcedure("SEARCH", "TOOLS.searchObjectCLOB", new int[] {ConnectionContext.IN | Types.VARCHAR, ConnectionContext.OUT | Types.VARCHAR});
	}

	public AsynchronousDataAccessAdapter getAsynchronousDataAccessAdapter()
	{
		return adapter;
	}

	private void installPreferences()
	{
		// The listener re-reads the delay, defaulting to 2000 ms. Calling it once with null
		// applies the current value immediately, and the registered disposal removes the listener
		// in destroy.
		final Preferences preferencesNode = Preferences.getGlobalInstance().node("/data-transfer");
		final PreferenceChangeListener listener = new PreferenceChangeListener()
		{
			public void preferenceChange(PreferenceChangeEvent e)
			{
				final int delay = preferencesNode.getInt("wait-dialog-popup-delay", 2000);
				adapter.setTimeToPopupDialog(delay);
			}
		};

		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("wait-dialog-popup-delay", listener);

		disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "wait-dialog-popup-delay", listener));
	}

	public void destroy()
	{
		// Detaches the connection from the module before disposing the registered preference
		// listener.
		module.setConnection(null);
		disposables.disposeAll();
	}

	static
	{
		// Runs once when the class loads: if debug.trace_queries is set, query logging goes to
		// System.out, otherwise the logger is set to null.
		final boolean shouldBeDebugged = Globals.getBooleanParameter("debug.trace_queries");
		Log.setLogger(shouldBeDebugged ? System.out : null);
	}
}
