package designer.select;

import designer.gui.DesignerFrame;
import designer.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.Entity;
import torn.delegate.SelectionDelegate;
import torn.gui.ButtonPane;
import torn.util.VetoException;

/**
 * Okno wyboru elementu. Wybrany element trafia do delegata wyboru
 * ({@link #setSelectionDelegate(SelectionDelegate)}), a okno się zamyka, chyba że
 * ustawiono {@link #setCloseOnOk(boolean)} na false.
 */
public class SelectionFrame extends DesignerFrame {

    private SelectionDelegate selectionDelegate;
    /**
     * Windows close after a choice unless this is turned off.
     */
    private boolean closeOnOk = true;

    /** Selektor okien zbudowanych wokół selektora (setupSelector), inaczej null. */
    private Selector selector;

    public SelectionFrame(String title) {
        super(title);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }

    public void setCloseOnOk(boolean closeOnOk) {
        this.closeOnOk = closeOnOk;
    }

    /**
     * Zaznacza podany element (null: żaden) w selektorze okna; okna bez selektora nic nie robią.
     */
    public void setSelectedObject(Entity entity) {
        // With no selector, as in windows not built by setupSelector, the call does nothing.
        if (selector != null)
            try {
                selector.setSelectedItem(entity);
            } catch (VetoException e) {
                // zaznaczenie pozostaje bez zmian
            }
    }

    /**
     * Przekazuje element delegatowi i zamyka okno (o ile zamykanie nie zostało wyłączone).
     */
    protected void select(Object item) {
        // Without a delegate the item goes nowhere, but the window still closes.
        if (selectionDelegate != null)
            selectionDelegate.objectSelected(item);
        if (closeOnOk)
            close();
    }

    /** Wybiera encję zaznaczoną w selektorze; bez zaznaczenia nic się nie dzieje. */
    protected void ok() {
        // A null or non-Entity selection does nothing. The OK button's enabled state follows the
        // same rule.
        if (selector != null && selector.getSelectedItem() instanceof Entity)
            select(selector.getSelectedItem());
    }

    protected void cancel() {
        close();
    }

    /**
     * Układa okno: panel selektora, pod nim przyciski dodatkowe, OK i Anuluj. Podwójne
     * kliknięcie w komponencie listy lub drzewa, OK i Enter wybierają zaznaczoną encję, Escape
     * zamyka okno.
     */
    void setupSelector(Selector selector, Component pane, Component itemComponent, Object[] extraButtons) {
        // Stored first because ok() and setSelectedObject read it.
        this.selector = selector;
        final JButton okButton = createOkButton();
        // Order is the extra buttons, then OK, then Cancel. Two extras give four slots, with OK at
        // 2 and Cancel at 3.
        Object[] buttons = new Object[extraButtons.length + 2];
        System.arraycopy(extraButtons, 0, buttons, 0, extraButtons.length);
        buttons[extraButtons.length] = okButton;
        buttons[extraButtons.length + 1] = createCancelButton();
        ButtonPane bar = Utils.createMainButtonBar(buttons);
        setContentPane(Utils.createVerticalPane(pane, bar, false));
        // Sets the initial state. The listener below keeps it in step with later selections.
        okButton.setEnabled(selector.getSelectedItem() instanceof Entity);
        selector.addItemSelectionListener(new ItemSelectionListener() {
            public void selectedItemChanged(ItemSelectionEvent event) {
                okButton.setEnabled(event.getNewItem() instanceof Entity);
            }
        });
        // Double-click goes through ok(), so it also selects only entities.
        Utils.onDoubleClick(itemComponent, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        Utils.okOnEnterStroke(this);
        Utils.closeOnEscapeStroke(this);
        // Default size. Subclasses may set another after this call.
        setSize(new Dimension(460, 420));
    }
}
