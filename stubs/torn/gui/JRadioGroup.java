/* Stand-in for torn.gui.JRadioGroup of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A titled column of radio buttons, one per item (shown by toString), of which one is chosen;
 * the first is chosen at the start. Listeners hear every change of the choice.
 */
public class JRadioGroup extends JPanel {
    private final JRadioButton[] buttons;
    private final ButtonGroup group = new ButtonGroup();
    private final EventListenerList listeners = new EventListenerList();

    public JRadioGroup(String title, Object[] items) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(title));
        buttons = new JRadioButton[items.length];
        for (int i = 0; i < items.length; i++) {
            buttons[i] = new JRadioButton(String.valueOf(items[i]), i == 0);
            buttons[i].setAlignmentX(Component.LEFT_ALIGNMENT);
            buttons[i].addItemListener(e -> {
                if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
                    fireStateChanged();
            });
            group.add(buttons[i]);
            add(buttons[i]);
        }
    }

    /** The index of the chosen item, or -1. */
    public int getSelectedIndex() {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        return -1;
    }

    /** Chooses the item at the index; -1 chooses none. */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= buttons.length)
            group.clearSelection();
        else
            buttons[index].setSelected(true);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setEnabled(enabled);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    private void fireStateChanged() {
        ChangeEvent ev = new ChangeEvent(this);
        ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(ev);
    }
}
