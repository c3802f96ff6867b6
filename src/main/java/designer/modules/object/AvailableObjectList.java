/*
 * Shows a list of object keys, wrapped in a ListSorter, and draws each key as the entity found
 * under it in the active context's OBJECTS container. The list is kept at least 180 pixels wide.
 */
package designer.modules.object;

import designer.Application;
import designer.gui.DesignerList;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import torn.bo.DBException;
import torn.gui.ListSorter;

/**
 * Posortowana (przez ListSorter) lista kluczy obiektow, wyswietlajaca
 * odpowiadajace im obiekty z kontenera OBJECTS.
 */
class AvailableObjectList extends DesignerList {
    AvailableObjectList(ListModel listModel) {
        super(new ListSorter(listModel));

        // Captured before setCellRenderer replaces it, so the wrapper can hand the actual drawing
        // to it.
        final ListCellRenderer defaultCellRenderer = getCellRenderer();

        setCellRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if(value != null) {
                    try {
                        // If the lookup throws, value still holds the key, so the raw key is
                        // drawn.
                        value = Application.getActiveContext().container("OBJECTS").getByKey(value);
                    }
                    catch(DBException ex) {}
                }

                return defaultCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Only the width is floored. For example, 120 becomes 180 and 250 stays 250; the height is
        // unchanged.
        return new Dimension(Math.max(size.width, 180), size.height);
    }
}
