/*
 * Table cell editor that picks a value in a separate SelectionFrame window instead of in the cell.
 * When editing starts, it resets the stored value, installs a selection delegate, centres the
 * frame on the table and shows it. The cell itself shows the renderer's output. When the frame
 * reports a selection, the delegate stores the object and calls stopCellEditing, which tells every
 * listener; the table then reads getCellEditorValue.
 */
package designer.util;

import designer.select.SelectionFrame;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.WindowPopupProxy;
import torn.util.ListenerList;

/**
 * Edytor komórki tabeli, który do wyboru wartości pokazuje okno
 * {@link SelectionFrame}, a w komórce wyświetla wartość jak renderer.
 */
final class SelectionFramePopupCellEditor extends DefaultTableCellRenderer
    implements TableCellEditor {

    /**
     * The window from this proxy is cast to SelectionFrame, so it must be one.
     */
    final WindowPopupProxy popupProxy;

    /**
     * Reset to null at every edit start, so an edit that ends without a selection yields null.
     */
    private Object selectedItem = null;
    private ListenerList listeners = new ListenerList(true);

    public SelectionFramePopupCellEditor(WindowPopupProxy popupProxy) {
        this.popupProxy = popupProxy;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        selectedItem = null;
        SelectionFrame window = (SelectionFrame) popupProxy.getWindow();

        // Replaced on each edit, so only the newest edit receives the frame's selection.
        window.setSelectionDelegate(new SelectionDelegate() {
        public void objectSelected(Object object) {
            selectedItem = object;
            stopCellEditing();
        }});

        GUIUtils.centerOn(window, table);
        window.show();
        // hasFocus is passed as true, so the cell is painted as focused while the frame is open.
        return getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    public Object getCellEditorValue() {
        return selectedItem;
    }

    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // Mouse editing starts only on a double click; keyboard and other events start it at
            // once.
            return ((MouseEvent) anEvent).getClickCount() >= 2;
        } else {
            return true;
        }
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Always reports success; JTable's editingStopped then reads getCellEditorValue and stores it
     * in the model.
     */
    public boolean stopCellEditing() {
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            CellEditorListener listener = (CellEditorListener) iterator.next();
            listener.editingStopped(event);
        }
        return true;
    }

    public void cancelCellEditing() {
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            CellEditorListener listener = (CellEditorListener) iterator.next();
            listener.editingCanceled(event);
        }
    }

    public void addCellEditorListener(CellEditorListener l) {
        listeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(l);
    }

}
