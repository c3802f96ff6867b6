/*
 * Wraps Swing list, table and tree models so that reads made while a database operation runs get
 * placeholder answers instead of reaching the real data. The adapter registers itself as the
 * module's monitor, and its execute override brackets each operation. Before the operation it
 * raises the isExecuting flag and notifies every registered model; afterwards it sends either a
 * finished or an error notification. Each wrapped model adds itself to a static collection when
 * built and keeps a DataAccessState. It fires data-transfer events on each state change. If it
 * answered any read with placeholder data, it also fires a content change once the query ends, so
 * views re-read.
 */
package designer.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

import torn.acl.event.DataTransferEvent;
import torn.acl.event.DataTransferListener;
import torn.acl.model.AsynchronousDataAccess;
import torn.acl.model.DataAccessState;
import torn.bo.ConnectionContext;
import torn.bo.DatabaseModule;
import torn.bo.DatabaseOperation;
import torn.bo.monitor.DialogPopupQueryMonitor;
import torn.util.ListenerList;
import torn.util.WeakCollection;

public class AsynchronousDataAccessAdapter extends DialogPopupQueryMonitor
{
	private final DatabaseModule module;
	boolean isExecuting = false;
	/**
	 * Static, so it is shared by every adapter: a query on any adapter notifies models built for
	 * all of them, though each model consults its own adapter's isExecuting.
	 */
	private static final WeakCollection asynchronousDataModels = new WeakCollection(new ArrayList());

	/**
	 * Only an SQLException counts as an error; any other exception from super.execute still ends
	 * in queryFinished. The finally block runs exactly one of the two notifications.
	 */
	public Object execute(ConnectionContext context, DatabaseOperation op) throws SQLException
	{
		boolean error = false;
		try
		{
			queryStarted();
			return super.execute(context, op);
		}
		catch (SQLException e)
		{
			error = true;
			throw e;
		}
		finally
		{
			if (error)
				queryError();
			else
				queryFinished();
		}
	}

	private void queryStarted()
	{
		// The flag is raised before the models are notified, so a listener that calls
		// getDataAccessState during the notification already sees the query as running.
		isExecuting = true;
		for (Iterator it = asynchronousDataModels.iterator(); it.hasNext();)
		{
			AsynchronousDataModel model = (AsynchronousDataModel) it.next();
			model.notifyQueryStarted();
		}
	}

	private void queryFinished()
	{
		isExecuting = false;
		for (Iterator it = asynchronousDataModels.iterator(); it.hasNext();)
		{
			AsynchronousDataModel model = (AsynchronousDataModel) it.next();
			model.notifyQueryFinished();
		}
	}

	private void queryError()
	{
		isExecuting = false;
		for (Iterator it = asynchronousDataModels.iterator(); it.hasNext();)
		{
			AsynchronousDataModel model = (AsynchronousDataModel) it.next();
			model.notifyQueryError();
		}
	}

	public AsynchronousDataAccessAdapter(DatabaseModule module)
	{
		super();
		this.module = module;
		// From here on the module's operations are reported through this adapter's execute.
		module.setMonitor(this);
	}

	/**
	 * A null model is rejected up front; the wrapper registers itself with the notification
	 * collection as it is built.
	 */
	public ListModel adaptListModel(ListModel listModel)
	{
		if (listModel == null)
			throw new IllegalArgumentException();
		return new AsynchronousListModel(this, listModel);
	}

	public TableModel adaptTableModel(TableModel tableModel)
	{
		if (tableModel == null)
			throw new IllegalArgumentException();
		return new AsynchronousTableModel(this, tableModel);
	}

	public TreeModel adaptTreeModel(TreeModel treeModel, Object root)
	{
		if (treeModel == null)
			throw new IllegalArgumentException();
		return new AsynchronousTreeModel(this, treeModel, root);
	}

	abstract class AsynchronousDataModel implements AsynchronousDataAccess
	{
		private final ListenerList listenerList = new ListenerList();
		/**
		 * Moves READY to WAITING when a query starts, WAITING to ERROR on failure, and any
		 * non-READY state back to READY when a query finishes.
		 */
		DataAccessState state = DataAccessState.READY;
		/**
		 * True only while a subclass is delegating a read, so a query triggered by that read
		 * itself puts this model into WAITING.
		 */
		boolean isQueried = false;
		/**
		 * Set when a read was refused during a query; notifyQueryFinished consumes it to trigger
		 * exactly one content-change event.
		 */
		boolean returnedInvalidData = false;

		AsynchronousDataModel()
		{
			super();
			asynchronousDataModels.add(this);
		}

		/**
		 * Acts only from READY, so repeated refused reads during one query fire TRANSFER_STARTED
		 * once.
		 */
		void maybeForceWaitingState()
		{
			if (isExecuting && state == DataAccessState.READY)
			{
				state = DataAccessState.WAITING;
				fireTransferStarted();
			}
		}

		boolean mayQueryData()
		{
			if (isExecuting)
			{
				maybeForceWaitingState();
				returnedInvalidData = true;
				return false;
			}
			return true;
		}

		/**
		 * Asking for the state during a query can itself switch the model to WAITING and fire an
		 * event.
		 */
		public DataAccessState getDataAccessState()
		{
			maybeForceWaitingState();
			return state;
		}

		public void addDataTransferListener(DataTransferListener listener)
		{
			listenerList.add(listener);
		}
		public void removeDataTransferListener(DataTransferListener listener)
		{
			listenerList.remove(listener);
		}
		void fireTransferError()
		{
			listenerList.dispatchEvent(DataTransferEvent.DISPATCHER, new DataTransferEvent(this, DataTransferEvent.TRANSFER_ERROR));
		}
		void fireTransferStarted()
		{
			listenerList.dispatchEvent(DataTransferEvent.DISPATCHER, new DataTransferEvent(this, DataTransferEvent.TRANSFER_STARTED));
		}
		void fireTransferDone()
		{
			listenerList.dispatchEvent(DataTransferEvent.DISPATCHER, new DataTransferEvent(this, DataTransferEvent.TRANSFER_DONE));
		}

		void notifyQueryStarted()
		{
			if (isQueried)
			{
				state = DataAccessState.WAITING;
				fireTransferStarted();
			}
		}
		void notifyQueryFinished()
		{
			// The content change is fired before the state goes back to READY, while the model
			// still allows reads; the flag is cleared first, so a query that the views' re-reading
			// runs does not fire it again.
			if (returnedInvalidData)
			{
				returnedInvalidData = false;
				fireContentChanged();
			}
			if (state != DataAccessState.READY)
			{
				state = DataAccessState.READY;
				fireTransferDone();
			}
		}
		void notifyQueryError()
		{
			// A model still READY, one that neither triggered the query nor refused a read, is
			// left unaffected by the error.
			if (state == DataAccessState.WAITING)
			{
				state = DataAccessState.ERROR;
				fireTransferError();
			}
		}

		/**
		 * No-op by default; each wrapper overrides it to tell its views to re-read everything.
		 */
		void fireContentChanged()
		{
		}
	}
}
