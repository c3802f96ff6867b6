/*
 * Toolbar action that deletes the page parameter in the selected grid row once the user confirms,
 * and commits the shared DBContext straight away. If the delete or the commit throws a
 * DBException, every pending change in that context is rolled back and the error is shown in the
 * manager's frame.
 */
package designer.modules;

import designer.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.gui.CollectionSlotTableModel;
import torn.gui.ExtendedAction;
import torn.util.Property;

class DeleteParameterAction extends ExtendedAction
{
    /********************************************************/
    /*      Internal Aggregation                            */
    /********************************************************/

    private final JTable pageParametersTable;
    private final CollectionSlotTableModel pageParameters;
    private final PageManager pageManager;
    
    /********************************************************/
    /*      Constructor                                     */
    /********************************************************/

    DeleteParameterAction(PageManager pageManager, String label, Property shortDesc,
        Property smallIcon, JTable pageParametersTable, CollectionSlotTableModel pageParameters)
    {
        super(label, shortDesc, smallIcon);
        
        this.pageManager = pageManager;
        this.pageParametersTable = pageParametersTable;
        this.pageParameters = pageParameters;
    }
    
    /********************************************************/
    /*      Behavior                                        */
    /********************************************************/

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            int selectedRow = pageParametersTable.getSelectedRow();
            // JTable returns -1 when no row is selected, so there is nothing to delete.
            if (selectedRow == -1)
            {
                return;
            }
            
            Entity row = pageParameters.getEntityAtRow(selectedRow);
            // A null entity or a declined confirmation leaves the data as it was; because of the
            // short-circuit, no dialog appears for a null row.
            if (row != null && Messages.confirm(pageParametersTable, "Na pewno usunąć?"))
            {
                row.delete();
                pageManager.context.commitChanges();
            }
        }
        catch (DBException e2)
        {
            // The rollback discards the failed delete along with any other uncommitted edits in
            // the same context, before the error dialog is shown.
            pageManager.context.rollbackChanges();
            Messages.showErrorMessage(pageManager.getFrame(), e2);
        }
    }
}
