/* Stand-in for torn.gui.AbstractControlAdapters of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Views Swing controls as AbstractControls: a check box holds a Boolean, a colour field a Color
 * (or null), a numeric field a number, a combo box its selected item; given an array of values, a
 * combo box or a radio group holds the value at the index of the chosen entry (null when none).
 */
public class AbstractControlAdapters {
    public static AbstractControl asAbstractControl(final JCheckBox box) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                return Boolean.valueOf(box.isSelected());
            }
            public void setValue(Object value) {
                box.setSelected(Boolean.TRUE.equals(value));
            }
        };
        box.addItemListener(a);
        return a;
    }

    public static AbstractControl asAbstractControl(final ColorField field) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                return field.getValue();
            }
            public void setValue(Object value) {
                field.setValue((java.awt.Color) value);
            }
        };
        field.addChangeListener(a);
        return a;
    }

    public static AbstractControl asAbstractControl(final NumericField field) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                return field.getValue();
            }
            public void setValue(Object value) {
                field.setValue((Number) value);
            }
        };
        field.addChangeListener(a);
        return a;
    }

    /** The selected item is set through the model, so an item the list lacks is shown too. */
    public static AbstractControl asAbstractControl(final JComboBox combo) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                return combo.getSelectedItem();
            }
            public void setValue(Object value) {
                combo.getModel().setSelectedItem(value);
            }
        };
        combo.addItemListener(a);
        return a;
    }

    public static AbstractControl asAbstractControl(final JComboBox combo, final Object[] values) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                int i = combo.getSelectedIndex();
                return i < 0 || i >= values.length ? null : values[i];
            }
            public void setValue(Object value) {
                combo.setSelectedIndex(indexOf(values, value));
            }
        };
        combo.addItemListener(a);
        return a;
    }

    public static AbstractControl asAbstractControl(final JRadioGroup group, final Object[] values) {
        final Adapter a = new Adapter() {
            public Object getValue() {
                int i = group.getSelectedIndex();
                return i < 0 || i >= values.length ? null : values[i];
            }
            public void setValue(Object value) {
                group.setSelectedIndex(indexOf(values, value));
            }
        };
        group.addChangeListener(a);
        return a;
    }

    static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == null ? value == null : values[i].equals(value))
                return i;
        return -1;
    }

    /** Tells its listeners of the control's changes (item selections, or the control's own change events). */
    abstract static class Adapter implements AbstractControl, ItemListener, ChangeListener {
        private final EventListenerList listeners = new EventListenerList();

        public void addChangeListener(ChangeListener l) {
            listeners.add(ChangeListener.class, l);
        }

        public void removeChangeListener(ChangeListener l) {
            listeners.remove(ChangeListener.class, l);
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED || e.getItemSelectable() instanceof JCheckBox)
                stateChanged(null);
        }

        public void stateChanged(ChangeEvent e) {
            ChangeEvent ev = new ChangeEvent(this);
            ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
            for (int i = 0; i < ls.length; i++)
                ls[i].stateChanged(ev);
        }
    }
}
