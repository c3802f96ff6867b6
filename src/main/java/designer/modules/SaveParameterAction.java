/*
 * Toolbar action that writes every buffered cell edit in the page parameter grid back to its
 * PAGE_PARAMS entity, then commits them all at once. Each row's entity comes from the collection
 * model, and each cell goes through PageManager.update, which skips null modified values. After a
 * successful commit the action disables itself until the buffer's change listener enables it
 * again. On DBException the context is rolled back and the error is shown.
 */
package designer.modules;

import designer.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.gui.CollectionSlotTableModel;
import torn.gui.BufferTableModel;
import torn.gui.ExtendedAction;
import torn.util.Property;

class SaveParameterAction extends ExtendedAction
{
    /********************************************************/
    /*      Internal Aggregation                            */
    /********************************************************/

    private final JTable pageParametersTable;
    private final CollectionSlotTableModel pageParameters;
    private final BufferTableModel buffer;
    private final PageManager pageManager;
    
    /********************************************************/
    /*      Constructor                                     */
    /********************************************************/

    SaveParameterAction(PageManager pageManager, String label, Property shortDesc,
        Property smallIcon, JTable pageParametersTable, 
        CollectionSlotTableModel pageParameters, BufferTableModel buffer)
    {
        super(label, shortDesc, smallIcon);
        
        this.pageManager = pageManager;
        this.pageParametersTable = pageParametersTable;
        this.pageParameters = pageParameters;
        this.buffer = buffer;
    }
    
    /********************************************************/
    /*      Behavior                                        */
    /********************************************************/

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            TableModel model = pageParametersTable.getModel();
            // Rows are counted on the collection model but columns on the table's model, which is
            // the buffer wrapping it. Columns are mapped to attribute names by position, so both
            // models must keep the same column order.
            int nrows = pageParameters.getRowCount();
            int ncols = model.getColumnCount();

            for (int row = 0; row < nrows; row++)
            {
                Entity pageParam = pageParameters.getEntityAtRow(row);
                for (int col = 0; col < ncols; col++)
                {
                    PageManager.update(pageParam, buffer, row, col);
                }
            }                    
            // A single commit after the loop means one failure rolls back the edits of every row,
            // not just the row that failed.
            pageManager.context.commitChanges();
            setEnabled(false);
        }
        catch (DBException e2)
        {
            pageManager.context.rollbackChanges();
            Messages.showErrorMessage(pageManager.getFrame(), e2);
        }
    }
}
