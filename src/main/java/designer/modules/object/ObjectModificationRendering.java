/*
 * Marks table rows whose entity the edit context reports as modified by drawing their cells in
 * bold with a "modified" icon. For each listed column, install wraps that column's existing
 * renderer in one that first calls the original and then adjusts the returned label. A listener on
 * the edit context repaints the whole table whenever the modification state changes, so the marks
 * follow edits without any other calls.
 */
package designer.modules.object;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torn.acl.DefaultTableSelector;
import torn.acl.TableRowMapper;
import torn.bo.Entity;
import torn.editor.context.EditContext;
import torn.util.ResourceManager;

public class ObjectModificationRendering {

    /**
     * The selector's pane must be a JTable, and each index in modificationDependentColumns must
     * address a column in the table's column model that already has its own renderer, because the
     * wrapper delegates to it. Calling install twice on the same column wraps the wrapper again.
     */
    public static void install(final DefaultTableSelector tableSelector, EditContext editContext, int[] modificationDependentColumns) {
        final JTable table = (JTable) tableSelector.getPane();
        final TableRowMapper rowMapper = tableSelector.getTableRowMapper();
        
        // Any change may affect any row, so the whole table is repainted rather than single cells.
        editContext.addModificationStateListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                table.repaint();
            }
        });
        
        TableColumnModel tableColumnModel = table.getColumnModel();
        for (int i = 0; i < modificationDependentColumns.length; i++) {
            TableColumn column = tableColumnModel.getColumn(modificationDependentColumns[i]);
            final TableCellRenderer renderer = column.getCellRenderer();
            column.setCellRenderer(new TableCellRenderer() {
                // The icon and both fonts belong to one wrapper, so each wrapped column keeps its
                // own copies.
                Icon icon = ResourceManager.getIcon("small/modified.gif");
                Font defaultFont, modifiedItemFont;
                
                // Caches the bold variant and rebuilds it only when the table's font object
                // changes, compared by reference. On the first call defaultFont is null, so the
                // bold font is derived then.
                Font getModifiedItemFont() {
                    Font tableFont = table.getFont();
                    if (defaultFont != tableFont)  {
                        // z jakichs powodow czcionka zostala zmieniona
                        defaultFont = tableFont;
                        modifiedItemFont = defaultFont.deriveFont(Font.BOLD);
                    }
                    return modifiedItemFont;
                }
                
                public Component getTableCellRendererComponent(
                JTable cellTable, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
                    // The delegate must return a JLabel, or the cast fails. It is called with the
                    // captured table rather than cellTable.
                    JLabel label = (JLabel) renderer.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
                    boolean modified = false;
                    // The row index is passed unchanged to the row mapper together with the
                    // table's model. A null item (no entity for the row) counts as unmodified.
                    Entity item = (Entity) rowMapper.getItemForRow(table.getModel(), row);
                    if (item != null) {
                        modified = editContext.isItemModified(item.getKey());
                    }
                    // Only the icon is reset in the unmodified case; the font stays as the
                    // delegate renderer set it.
                    if (modified) {
                        label.setFont(getModifiedItemFont());
                        label.setIcon(icon);
                    } else {
                        label.setIcon(null);
                    }
                    return label;
                }
                
            });
        }
    }


}
