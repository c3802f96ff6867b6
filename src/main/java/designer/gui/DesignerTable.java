/*
 * A Swing table that stacks optional wrappers over a root model before showing it: a TableSorter
 * when sorting is on, then an IndexedTableModel that adds a leading "Lp." column when indexing is
 * on. The active context's asynchronous data access adapter wraps the result before it is
 * installed. Each time columns are rebuilt, the table installs a cell renderer per column class
 * and, when sorting is on, a header renderer with a sort icon. A header mouse delegate turns a
 * press and release on the same column into a sort. Row mappers translate between view rows and
 * root rows through the sorter.
 */
package designer.gui;

import designer.Application;
import designer.util.DataFormats;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import torn.acl.ACLTable;
import torn.acl.TableRowMapper;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.gui.GUIUtils;
import torn.gui.IndexedTableModel;
import torn.gui.TableSorter;
import torn.util.Formatter;
import torn.util.ResourceManager;

public class DesignerTable extends ACLTable
{
  /**
   * Shared empty placeholder installed by clear, setModel(null) and early setModel calls; column
   * creation is skipped while it is in place.
   */
  private static final TableModel nullModel      = new DefaultTableModel();
  /**
   * Any setModel call made before the constructor body sets this flag installs only the
   * placeholder, because the wrapper flags are not yet assigned.
   */
  private              boolean    initialized    = false;

  public DesignerTable()
  {
    this(null, false, true);
  }

  public DesignerTable(TableModel theModel)
  {
    this(theModel, false, true);
  }

  /**
   * The flags must be assigned and initialized set before setModel, since setModel reads all three
   * to build the wrapper stack.
   */
  public DesignerTable(TableModel theModel, boolean indexingNeeded, boolean sortingNeeded)
  {
    super(null);

    provideIndexing = indexingNeeded;
    provideSorting  = sortingNeeded;

    initialized = true;

    setModel(theModel);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Disabling reordering keeps header columns in model order, which click handling and the sort
    // icon rely on when they compare column indices.
    getTableHeader().setReorderingAllowed(false);

    // Handler for mouse clicks.
    getTableHeader().addMouseListener(clickDelegate);
    getTableHeader().addMouseMotionListener(clickDelegate);
  }

  /**
   * With sorting and indexing both on, the stack is root, then TableSorter(root), then
   * IndexedTableModel(sorter), then the adapter. A null model only installs the placeholder and
   * leaves the previous wrapper fields untouched.
   */
  public void setModel(TableModel theModel)
  {
    TableModel model = theModel;

    if (model == null)
    {
      super.setModel(nullModel);
      return;
    }

    if (!initialized)
    {
      super.setModel(nullModel);
      return;
    }

    rootModel = model;

    if (provideSorting)
    {
      sortedModel = new TableSorter(rootModel);
      sortedModel.setUseDelayedUpdate(true);

      model = sortedModel;
    }
    else
    {
      sortedModel = null;
    }

    if (provideIndexing)
    {
      indexedModel = new IndexedTableModel(model, "Lp.");
      model = indexedModel;
    }
    else
    {
      indexedModel = null;
    }

    // Keeps the unadapted top of the stack, which createDefaultColumnsFromModel compares with
    // getContentModel and queries for column classes.
    this.model = model;

    super.setModel(maybeAdapt(model));
    // Starting from -1 clears any sort indicator from a previous model without calling the new
    // sorter.
    setSortedColumn(-1, false);
  }

  /**
   * A null model passes through unchanged; otherwise the active context's adapter wraps it.
   */
  private static TableModel maybeAdapt(TableModel model)
  {
    if (model == null) return null;
    return Application.getActiveContext().getAsynchronousDataAccessAdapter().adaptTableModel(model);
  }

  public boolean isSortingEnabled()
  {
    return provideSorting;
  }

  public boolean isIndexingEnabled()
  {
    return provideIndexing;
  }

  /**
   * Either mode keeps the wrapper stack, so turning emptiness off restores the same sorter and
   * index column.
   */
  public void setEmpty(boolean on)
  {
    if (on)
    {
      super.setModel(GUIUtils.createEmptyTableModel(getContentModel()));
    }
    else
    {
      super.setModel(maybeAdapt(getContentModel()));
    }
  }

  protected TableModel getContentModel()
  {
    // Returns the topmost wrapper that exists, which matches the model stored by setModel.
    return indexedModel != null ? indexedModel : sortedModel != null ? sortedModel : rootModel;
  }

  /**
   * JTable calls this whenever it rebuilds columns. Rebuilt TableColumn objects lose their
   * renderers, so the renderers are reinstalled after every super call.
   */
  public void createDefaultColumnsFromModel()
  {
    // Skips column creation while the empty shared model is installed (by clear or setModel(null)),
    // so it never overwrites the real columns and renderers.
    if (model == null || getModel() == nullModel || model != getContentModel()) return;

    super.createDefaultColumnsFromModel();

    TableColumnModel columnModel = getColumnModel();

    if (isSortingEnabled() && columnModel.getColumnCount() > 0)
    {
      installHeaderRenderers();
    }

    if (provideIndexing && columnModel.getColumnCount() > 0)
    {
      TableColumn column = columnModel.getColumn(0);

      // Narrows the row-number column so it does not take an equal share of the width.
      column.setPreferredWidth(40);
      column.setMaxWidth(80);
    }

    // Install a cell renderer matching each column's class.

    int columnCount = model.getColumnCount();

    for (int i = 0; i < columnCount; i++)
    {
      columnModel.getColumn(i).setCellRenderer(getRendererForClass(model.getColumnClass(i)));
    }
  }

  private TableModel model;
  private boolean    provideIndexing;
  private boolean    provideSorting;

  private TableModel  rootModel;
  private TableModel  indexedModel;
  private TableSorter sortedModel;

  protected final boolean isSorted()
  {
    return getSortedColumn() != -1;
  }

  //// Sorting Support ///////////////////////////////////////////////////

  protected int getSortedColumn()
  {
    return sortedColumn;
  }

  protected boolean isSortedAscending()
  {
    return sortedModel == null ? false : sortedModel.isSortedAscending();
  }

  private static final Icon ascendingSortedIcon  = ResourceManager.getIcon("sorted-ascending.gif");
  private static final Icon descendingSortedIcon = ResourceManager.getIcon("sorted-descending.gif");
  private static final Icon unsortedIcon         = ResourceManager.getIcon("sorted-gray.gif");

  /**
   * Header (view) column index of the sorted column, counting the index column; -1 means no column
   * is sorted.
   */
  private              int    sortedColumn = -1;
  private static final Border headerBorder = UIManager.getBorder("TableHeader.cellBorder");
  
  public void sort(int theSortedColumn, boolean ascending)
  {
    setSortedColumn(theSortedColumn, ascending);
  }

  /**
   * With indexing on, column 0 is rejected and the sorter receives the column shifted by one;
   * clicking header column 3 sorts sorter column 2. Passing -1 only clears the indicator, and the
   * sorter is not called.
   */
  protected void setSortedColumn(int newColumn, boolean ascending)
  {
    if (!isSortingEnabled()) return;

    // Can't sort the index column.
    if (isIndexingEnabled() && newColumn == 0) return;

    // Repaint headers.

    JTableHeader header = getTableHeader();

    // Both the old and the new header cells are repainted, so the old icon turns grey and the new
    // one shows the direction.
    int oldColumn = sortedColumn;

    if (oldColumn != -1)
    {
      header.repaint(header.getHeaderRect(oldColumn));
    }

    if (newColumn != -1)
    {
      header.repaint(header.getHeaderRect(newColumn));
    }

    // Update and perform sorting.

    sortedColumn = newColumn;

    if (sortedColumn != -1)
    {
      sortedModel.sort(isIndexingEnabled() ? newColumn-1 : newColumn, ascending, true);
    }
  }

  /**
   * One instance serves every column; glue on both sides centers the text and icon. The sort state
   * is read from the owning table on each paint, so a header repaint is enough to update it.
   */
  private static class HeaderCellRenderer extends JComponent implements TableCellRenderer
  {
    private javax.swing.JLabel jlText;
    private javax.swing.JLabel jlIcon;
    private final DesignerTable designerTable;

    public HeaderCellRenderer(DesignerTable theDesignerTable)
    {
      designerTable = theDesignerTable;

      jlText = new JLabel();
      jlIcon = new JLabel();

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(Box.createHorizontalGlue());
      add(jlText);
      add(Box.createHorizontalStrut(6));
      add(jlIcon);
      add(Box.createHorizontalGlue());

      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      if (table != null)
      {
        JTableHeader header = table.getTableHeader();

        if (header != null)
        {
          jlText.setForeground(header.getForeground());
          jlText.setBackground(header.getBackground());
          jlText.setFont(header.getFont());
        }
      }

      jlText.setText(value == null ? "" : value.toString());

      int     sc = designerTable.getSortedColumn();
      boolean sa = designerTable.isSortedAscending();

      // The index column never matches, because setSortedColumn rejects column 0 when indexing is
      // on, so it always shows the grey icon.
      if (sc == column)
      {
        jlIcon.setIcon(sa ? ascendingSortedIcon : descendingSortedIcon);
      }
      else
      {
        jlIcon.setIcon(unsortedIcon);
      }

      setBorder(headerBorder);

      return this;
    }

    public Dimension getPreferredSize()
    {
      final Dimension sz = super.getPreferredSize();
      return new Dimension(sz.width, sz.height-1);
    }
  }

  /**
   * Instance initializers run before the constructor body, so both objects exist when the header
   * listeners are added.
   */
  private final ClickDelegate           clickDelegate          = new ClickDelegate();
  private final TableCellRenderer       headerCellRenderer     = new HeaderCellRenderer(this);

  private void installHeaderRenderers()
  {
    TableColumnModel columns = getColumnModel();

    int columnCount = columns.getColumnCount();

    for (int i = 0; i < columnCount; i++)
    {
      columns.getColumn(i).setHeaderRenderer(headerCellRenderer);
    }
  }

  /**
   * The delegate records the column on press and cancels the click if the drag leaves that column
   * or the header drags or resizes a column. A release on the recorded column then sorts.
   */
  private class ClickDelegate implements MouseListener, MouseMotionListener
  {
    private int pressedColumn = -1;

    private int getHeaderColumnAt(Point point)
    {
      JTableHeader header = getTableHeader();

      // In JTable, a negative index passes through convertColumnIndexToModel unchanged, so empty
      // header space past the last column also yields -1.
      if (!header.contains(point)) return -1;

      int rawColumn = header.columnAtPoint(point);

      return convertColumnIndexToModel(rawColumn);
    }

    public void mousePressed(MouseEvent e)
    {
      pressedColumn = getHeaderColumnAt(e.getPoint());
    }

    public void mouseReleased(MouseEvent e)
    {
      // Clicks are ignored when sorting is off, when the table has no rows, or when the press was
      // cancelled.
      if (!isSortingEnabled() || getRowCount() == 0 || pressedColumn == -1) return;

      int     releasedColumn = getHeaderColumnAt(e.getPoint());

      if (releasedColumn == -1 || releasedColumn != pressedColumn) return;

      int     sc             = getSortedColumn();
      boolean isAsc          = isSortedAscending();

      // A new column always starts ascending, while the current column flips; if column 2 is
      // sorted ascending, clicking it again makes it descending.
      boolean ascending      = releasedColumn != sc ? true : !isAsc;

      DesignerTable.this.setSortedColumn(releasedColumn, ascending);
    }

    public void mouseDragged(MouseEvent evt)
    {
      if (pressedColumn == -1) return;

      JTableHeader header = getTableHeader();

      int headerColumn = getHeaderColumnAt(evt.getPoint());

      if (headerColumn != pressedColumn || header.getDraggedColumn() != null || header.getResizingColumn() != null)
      {
        pressedColumn = -1;
      }
    }

    public void    mouseEntered(MouseEvent e)  { }
    public void    mouseExited(MouseEvent e)   { }
    public void    mouseClicked(MouseEvent e)  { }
    public void    mouseMoved(MouseEvent evt)  { }
  }


  //// Convenience Method(s) /////////////////////////////////////////////

  public int getRootModelIndex(int theViewIndex)
  {
    // Turns a view row into a root-model row through the sorter, and returns the row unchanged
    // without one; the index column does not shift rows.
    return sortedModel == null ?
             theViewIndex : sortedModel.getRootIndex(theViewIndex);
  }

  public int getViewIndex(int theModelIndex)
  {
    return sortedModel == null ?
             theModelIndex : sortedModel.getSortedIndex(theModelIndex);
  }

  public TableModel getRootModel()
  {
    return rootModel;
  }

  /**
   * Only the displayed model changes; the wrapper fields stay, so setEmpty(false) can reinstall
   * the content model.
   */
  public void clear()
  {
    super.setModel(nullModel);
  }
  
  public void tableChanged(TableModelEvent e)
  {
   super.tableChanged(e);

   // Reset the sort indicator when the table is no longer sorted.
   if (!isSorted() && sortedColumn != -1)
   {
     JTableHeader header = getTableHeader();

      if (header != null)
      {
        header.repaint(header.getHeaderRect(sortedColumn));
      }

      sortedColumn = -1;
    }
  }


  //// Cell Rendering Support ///////////////////////////////////////////////////

  private static class GenericCellRenderer extends JLabel implements TableCellRenderer
  {
    public GenericCellRenderer()
    {
      setOpaque(true);
      setBorder(DesignerTable.noFocusCellBorder);
    }

    /**
     * Casts the table to DesignerTable, so the renderer only works inside this class; row colours
     * come from its overridable per-row methods.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      DesignerTable t = (DesignerTable) table;

      Color rowForeground = t.getForegroundColorForRow(row);

      if (isSelected)
      {
        super.setForeground(rowForeground);
        super.setBackground(t.getSelectionBackground());
      }
      else
      {
        super.setForeground(rowForeground);
        super.setBackground(t.getBackgroundColorForRow(row));
      }

      // The shared label is reused for every cell, so the icon, font and border are reset on each
      // call.
      setIcon(null);
      setFont(t.getFont());

      if (hasFocus)
      {
        setBorder(focusCellBorder);

        if (t.isCellEditable(row, column))
        {
          super.setForeground(focusCellForeground);
          super.setBackground(focusCellBackground);
        }
      }
      else
      {
        setBorder(noFocusCellBorder);
      }

      setValue(value);

      return this;
    }

    public void setValue(Object value)
    {
      setText((value == null) ? "" : value.toString());
    }
  }

  /**
   * Null values render as an empty string without reaching the formatter.
   */
  private static class FormattedCellRenderer extends GenericCellRenderer
  {
    private final Formatter formatter;

    public FormattedCellRenderer(Formatter theFormatter)
    {
      formatter = theFormatter;
    }

    public FormattedCellRenderer(Formatter theFormatter, int horizontalAlignment)
    {
      formatter = theFormatter;
      setHorizontalAlignment(horizontalAlignment);
    }

    public void setValue(Object value)
    {
      setText((value == null) ? "" : formatter.format(value));
    }
  }

  private static final Color focusCellForeground = UIManager.getColor("Table.focusCellForeground");
  private static final Color focusCellBackground = UIManager.getColor("Table.focusCellBackground");

  private static final Border noFocusCellBorder = new EmptyBorder(1, 2, 1, 2);
  private static final Border focusCellBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

  /**
   * Static renderer instances are shared by all DesignerTable instances.
   */
  private static final TableCellRenderer genericCellRenderer = new GenericCellRenderer();

  private static final TableCellRenderer timeCellRenderer       = new FormattedCellRenderer(DataFormats.timeFormatter);
  private static final TableCellRenderer dateCellRenderer       = new FormattedCellRenderer(DataFormats.dateFormatter);
  private static final TableCellRenderer timestampCellRenderer  = new FormattedCellRenderer(DataFormats.timestampFormatter);
  private static final TableCellRenderer collectionRenderer     = new FormattedCellRenderer(DataFormats.collectionFormatter);
  private static final TableCellRenderer booleanRenderer        = new FormattedCellRenderer(DataFormats.booleanFormatter);
  private static final TableCellRenderer numberRenderer         = new FormattedCellRenderer(DataFormats.numberFormatter, SwingConstants.RIGHT);


  //// Cell Renderers Management /////////////////////////////////////////////

  private TableCellRenderer getRendererForClass(Class clazz)
  {
    // Matching is exact, so subclasses of Date or Boolean fall through to the generic renderer.
    if (clazz == java.util.Date.class)
      return dateCellRenderer;

    if (clazz == java.sql.Date.class)
      return dateCellRenderer;

    if (clazz == java.sql.Time.class)
      return timeCellRenderer;

    if (clazz == java.sql.Timestamp.class)
      return timestampCellRenderer;

    // Only columns that declare exactly Collection match; a column declared as List falls back to
    // the generic renderer.
    if (clazz == java.util.Collection.class)
      return collectionRenderer;

    if (clazz == Boolean.class)
      return booleanRenderer;

    // Any Number subclass, such as Integer or BigDecimal, is right-aligned. This check comes after
    // the exact matches because it is the only one that accepts subclasses.
    if (Number.class.isAssignableFrom(clazz))
      return numberRenderer;

    return genericCellRenderer;
  }

  public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
  {
    return super.prepareRenderer(renderer, row, col);
  }

  public static final Color evenCellBackgroundColor = new Color(0xFFFFFF);
  public static final Color oddCellBackgroundColor  = new Color(0xF2F2F2);

  public Color getBackgroundColorForRow(int row)
  {
    // Rows use the view index, so row 0 is white and row 1 is light grey, and the stripes stay
    // fixed while sorting reorders the data.
    return (row&1) == 0 ? evenCellBackgroundColor : oddCellBackgroundColor;
  }

  public Color getForegroundColorForRow(int row)
  {
    return getForeground();
  }

  /**
   * The root row index is used directly as the position in the perspective. sortedModel is read at
   * call time, so a later setModel changes the mapping. Database errors yield null or -1 instead
   * of propagating.
   */
  public TableRowMapper createRowMapper(final Perspective perspective)
  {
    return new TableRowMapper()
    {
      public Object getItemForRow(TableModel model, int row)
      {
        int rootModelIndex = sortedModel != null ? sortedModel.getRootIndex(row) : row;

        try
        {
          return perspective.get(rootModelIndex);
        }
        catch (DBException e)
        {
          return null;
        }
      }

      public int getRowForItem(TableModel model, Object item)
      {
        try
        {
          // Items that are not an Entity cannot be looked up in the perspective, so they map to no
          // row.
          if (!(item instanceof Entity)) return -1;

          int rootModelIndex = perspective.indexOf((Entity) item);

          return sortedModel != null ? sortedModel.getSortedIndex(rootModelIndex) : rootModelIndex;
        }
        catch (DBException e)
        {
          return -1;
        }
      }
    };
  }
}
