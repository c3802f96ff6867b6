/*
 * Expands the whole subtree under the tree's selected item when the action fires. The selected
 * item is mapped to a TreePath through the selector's path mapper, using the tree's current model.
 * With no selection, or when no path is found, nothing happens. The pane must be a JTree.
 */
package designer.util;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import torn.acl.DefaultTreeSelector;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.Property;

class ExpandAllAction extends ExtendedAction {

	private final DefaultTreeSelector selector;

	ExpandAllAction(String name, Property shortDesc, Property icon1, Property icon2, DefaultTreeSelector selector){
		super(name, shortDesc, icon1, icon2);
		this.selector = selector;
	}

	public void actionPerformed(ActionEvent event) {
		Object item = selector.getSelectedItem();
		if(item != null){
			JTree tree = (JTree) selector.getPane();
			TreePath path = selector.getTreePathMapper().getPathForItem(tree.getModel(), item);
			if(path != null) GUIUtils.expandAll(tree, path);
		}
	}

}
