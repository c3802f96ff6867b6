/*
 * Gates a TreeModel during queries by answering with a sentinel node that reports itself as a leaf
 * with no children, so a view walking the tree sees a placeholder. The wrapped model must be, or
 * directly wrap through a TreeSorter, a GenericTreeModel. That inner model serves path-to-entity
 * mapping, disposal and perspective changes. The two path-mapping methods raise the adapter's
 * isExecuting flag themselves while they resolve entities. Any view read made during that lookup
 * is therefore refused, just as during a monitored query. After a refused read, listeners receive
 * a structure change rooted at the real root.
 */
package designer.db;

import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.acl.TreePathMapper;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.gui.GenericTreeModel;
import torn.gui.TreeSorter;
import torn.util.Disposable;
import torn.util.ListenerList;

class AsynchronousTreeModel extends AsynchronousDataAccessAdapter.AsynchronousDataModel
		implements TreeModel, TreePathMapper, Disposable, PerspectiveDataModel
{
	/**
	 * Compared only by identity (==), so a node counts as the placeholder only if it is this exact
	 * object.
	 */
	final Object dummy;
	final GenericTreeModel rootModel;
	private final TreeModel model;
	private final Object root;
	private final AsynchronousDataAccessAdapter adapter;
	/** The views' listeners, kept so fireContentChanged can reach them. */
	private final ListenerList listenerList = new ListenerList();

	AsynchronousTreeModel(AsynchronousDataAccessAdapter adapter, TreeModel model, Object root)
	{
		adapter.super();
		this.adapter = adapter;
		this.model = model;
		this.root = root;
		dummy = "dummy";

		TreeModel tm = model;
		// Unwraps at most one TreeSorter level; any other model type is rejected with
		// IllegalArgumentException.
		if (tm instanceof TreeSorter)
			tm = ((TreeSorter) tm).getWrappedModel();
		if (tm instanceof GenericTreeModel)
			rootModel = (GenericTreeModel) tm;
		else
			throw new IllegalArgumentException();
	}

/****************************** TreeModel interface implementation ******************************/

	public Object getRoot()
	{
		if (! mayQueryData())
			return dummy;
		try
		{
			isQueried = true;
			return model.getRoot();
		}
		finally
		{
			isQueried = false;
		}
	}
	public Object getChild(Object parent, int index)
	{
		// The sentinel is checked before mayQueryData, so questions about a placeholder node held
		// by a view are answered without marking returnedInvalidData.
		if (parent == dummy)
			return dummy;
		if (! mayQueryData())
			return dummy;
		try
		{
			isQueried = true;
			return model.getChild(parent, index);
		}
		finally
		{
			isQueried = false;
		}
	}
	public int getChildCount(Object parent)
	{
		if (parent == dummy)
			return 0;
		if (! mayQueryData())
			return 0;
		try
		{
			isQueried = true;
			return model.getChildCount(parent);
		}
		finally
		{
			isQueried = false;
		}
	}
	public boolean isLeaf(Object node)
	{
		if (node == dummy)
			return true;
		if (! mayQueryData())
			return true;
		try
		{
			isQueried = true;
			return model.isLeaf(node);
		}
		finally
		{
			isQueried = false;
		}
	}
	public int getIndexOfChild(Object parent, Object child)
	{
		// Minus one is TreeModel's answer for "not a child of this parent".
		if (parent == dummy)
			return -1;
		if (! mayQueryData())
			return -1;
		try
		{
			isQueried = true;
			return model.getIndexOfChild(parent, child);
		}
		finally
		{
			isQueried = false;
		}
	}
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Edits are not gated and always go straight to the wrapped model.
		model.valueForPathChanged(path, newValue);
	}
	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(l);
		model.addTreeModelListener(l);
	}
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(l);
		model.removeTreeModelListener(l);
	}

	void fireContentChanged()
	{
		// getRoot passes the gate here because notifyQueryFinished runs after the flag is cleared,
		// so the event carries the real root and the whole tree is reloaded.
		TreeModelEvent e = new TreeModelEvent(this, new Object[] {getRoot()});
		for (Iterator it = listenerList.iterator(); it.hasNext();)
			((TreeModelListener) it.next()).treeStructureChanged(e);
	}

/****************************** TreePathMapper interface implementation ******************************/

	public TreePath getPathForItem(javax.swing.tree.TreeModel treeModel, Object item)
	{
		if (! mayQueryData())
			return null;
		// A non-entity item maps to the root alone; model.getRoot is called directly because the
		// gate has already been passed.
		if (! (item instanceof Entity))
			return new TreePath(model.getRoot());
		Entity entity = (Entity) item;
		try
		{
			// mayQueryData above ensured the flag was false, so setting it here and clearing it in
			// finally restores the prior value. Meanwhile, reads triggered by the lookup get
			// placeholders.
			adapter.isExecuting = true;
			// finding equivalent entity
			if (entity.getState() == Entity.DISCARDED)
				entity = entity.getContainer().getByKey(entity.getKey(), false);
			return (entity == null) ? null : rootModel.getPathTo(entity);
		}
		catch (DBException e)
		{
			return null;
		}
		finally
		{
			adapter.isExecuting = false;
		}
	}

	public Object getItemForPath(javax.swing.tree.TreeModel treeModel, TreePath path)
	{
		if (! mayQueryData())
			return null;
		// A one-component path maps to the root object given at construction, not to the wrapped
		// model's root node.
		if (path.getPathCount() == 1)
			return root;
		try
		{
			adapter.isExecuting = true;
			Entity entity = rootModel.nodeToEntity(path.getLastPathComponent());
			return (entity != null && entity.getState() == Entity.DISCARDED)
					? entity.getContainer().getByKey(entity.getKey(), false)
					: entity;
		}
		catch (DBException e)
		{
			return null;
		}
		finally
		{
			adapter.isExecuting = false;
		}
	}

/****************************** Disposable interface implementation ******************************/

	public void dispose()
	{
		rootModel.dispose();
	}

/****************************** PerspectiveDataModel interface implementation ******************************/

	public void setRoot(Perspective perspective)
	{
		rootModel.setRoot(perspective);
	}
}
