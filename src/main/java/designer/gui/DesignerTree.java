/*
 * A JTree over a GenericTreeModel built from the context's module and a structure, optionally
 * wrapped in a TreeSorter. Every model set on the tree passes through the active context's
 * asynchronous adapter, with ROOT as its root argument. The cell renderer shows a folder icon for
 * the root and icons from an IconModel for items looked up through the model. Items the copy-paste
 * handler marks as cut are drawn grey. Several methods cast the installed model to TreePathMapper,
 * PerspectiveDataModel or Disposable, so the adapted model must implement those types for them to
 * work.
 */
package designer.gui;

import designer.Application;
import designer.db.DBContext;
import designer.db.PerspectiveDataModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.acl.ACLTree;
import torn.acl.TreePathMapper;
import torn.bo.Perspective;
import torn.bo.gui.GenericTreeModel;
import torn.bo.gui.TreeModelStructure;
import torn.gui.IconModel;
import torn.gui.TreeSorter;
import torn.util.Disposable;
import torn.util.ResourceManager;

public class DesignerTree extends ACLTree implements Disposable
{
  private TreeSorter sortedModel;

  private IconModel iconModel = null;
  private CopyPasteHandler copyPasteHandler;
  private Icon rootIcon;

  /**
   * Root object handed to the adapter in setModel.
   */
  public static final Object ROOT = "ROOT";

  public DesignerTree(DBContext context, TreeModelStructure theStructure, Icon theIcon)
  {
    this(context, theStructure, Icons.createSimpleIconModel(theIcon));
  }

  public DesignerTree(DBContext context, TreeModelStructure theStructure, Icon theIcon, boolean theSortable)
  {
    this(context, theStructure, Icons.createSimpleIconModel(theIcon), theSortable);
  }

  public DesignerTree(DBContext context, TreeModelStructure theStructure, IconModel theIconModel)
  {
    this(context, theStructure, theIconModel, false);
  }

  /**
   * Any setModel call made with the built model goes through the override below, so the installed
   * model is the adapted one.
   */
  public DesignerTree(DBContext context, TreeModelStructure theStructure, IconModel theIconModel, boolean theSortable)
  {
    super(createModel(context, theStructure, theSortable));
    // The renderer reads this field at paint time, so setFolderIcon takes effect on the next
    // repaint.
    rootIcon = ResourceManager.getIcon("small/folder.gif");
    iconModel = theIconModel;
    setCellRenderer(new CellRenderer(this));
    putClientProperty("JTree.lineStyle", "Angled");
    setBorder(Borders.empty2Pixels);
  }

  private static TreeModel createModel(DBContext context, TreeModelStructure theStructure, boolean theSortable)
  {
    TreeModel model = new GenericTreeModel(context.getModule(), theStructure);
    if (theSortable) model = new TreeSorter(model);
    return model;
  }

  public void setModel(TreeModel model)
  {
    super.setModel(Application.getActiveContext().getAsynchronousDataAccessAdapter().adaptTreeModel(model, ROOT));
  }

  public void dispose()
  {
    TreeModel m = getModel();
    // Only a model that is Disposable is released; the tree itself holds nothing else to free.
    if (m instanceof Disposable) ((Disposable) m).dispose();
  }

  public TreePathMapper createTreePathMapper()
  {
    // Throws ClassCastException if the installed model is not a TreePathMapper.
    return (TreePathMapper) getModel();
  }

  public void setFolderIcon(Icon theIcon)
  {
    rootIcon = theIcon;
  }

  public void setRoot(Perspective perspective)
  {
    ((PerspectiveDataModel) getModel()).setRoot(perspective);
  }

  public void setCopyPasteHandler(CopyPasteHandler copyPasteHandler)
  {
    this.copyPasteHandler = copyPasteHandler;
    // Repaints so items whose cut state changed are redrawn with the right colour.
    repaint();
  }

  public CopyPasteHandler getCopyPasteHandler()
  {
    return copyPasteHandler;
  }

  /**
   * Overrides the non-selection background getter through a field reset to the default on every
   * call. It draws items with icons chosen by the owning tree.
   */
  private static class CellRenderer extends DefaultTreeCellRenderer
  {
    /**
     * This two-element array and its path are never used by the rendering below. The path is null:
     * a TreePath refuses a null last component.
     */
    final Object[] node;
    final TreePath path;
    private Color defaultNonSelectionBackground;
    private Color nonSelectionBackground;
    private final DesignerTree designerTree;

    private CellRenderer(DesignerTree designerTree)
    {
      this.designerTree = designerTree;
      node = new Object[2];
      path = null;
      defaultNonSelectionBackground = super.getBackgroundNonSelectionColor();
    }

    public Color getBackgroundNonSelectionColor()
    {
      return nonSelectionBackground;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      // The superclass sets the text and colours first; the icon and foreground are then
      // overwritten.
      Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      nonSelectionBackground = defaultNonSelectionBackground;

      TreeModel model = designerTree.getModel();
      Object root = model.getRoot();
      if (value == root)
      {
        setIcon(designerTree.rootIcon);
      }
      else
      {
        // The path is always root followed by value, whatever the node's depth, and the mapper
        // resolves the item from it.
        Object item = ((TreePathMapper) model).getItemForPath(model, new TreePath(new Object[]{root, value}));
        setIcon(item != null ? designerTree.iconModel.getIconFor(item) : null);
      }

      // Cut items are greyed; other items keep the foreground the superclass chose.
      setForeground(designerTree.copyPasteHandler != null && designerTree.copyPasteHandler.isCut(value) ? Color.gray : getForeground());

      return comp;
    }
  }
}
