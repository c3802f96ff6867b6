/* Stand-in for torn.gui.NumericField of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import torn.util.NumberRange;

/**
 * A text field holding a number of a class (Integer, Long, Short, Double...), or null when empty.
 * Edits that make no number, or a whole number that typing more digits cannot bring into the
 * range, are refused; a number in the range becomes the value at once (the listeners hear it),
 * and leaving the field shows the value again in place of unfinished (or empty) text.
 */
public class NumericField extends JTextField {
    private final Class numberClass;
    private NumberRange range;
    private Number value;
    private boolean setting;
    private final EventListenerList listeners = new EventListenerList();

    public NumericField(Class numberClass, int columns) {
        super(columns);
        this.numberClass = numberClass;
        setHorizontalAlignment(SwingConstants.RIGHT);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                replace(fb, offset, 0, text, attrs);
            }

            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String now = fb.getDocument().getText(0, fb.getDocument().getLength());
                String next = now.substring(0, offset) + (text == null ? "" : text) + now.substring(offset + length);
                if (setting || acceptable(next.trim()))
                    fb.replace(offset, length, text, attrs);
                else
                    getToolkit().beep();
            }
        });
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                show(value);
            }
        });
    }

    public void setRange(NumberRange range) {
        this.range = range;
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number number) {
        show(number);
        change(number);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    private void show(Number number) {
        setting = true;
        try {
            setText(number == null ? "" : number.toString());
        } finally {
            setting = false;
        }
    }

    private boolean integral() {
        return numberClass == Integer.class || numberClass == Long.class || numberClass == Short.class || numberClass == Byte.class;
    }

    /** The number the text makes, or null (no number, or outside the range). */
    private Number parse(String s) {
        try {
            BigDecimal n = new BigDecimal(s);
            Number result;
            if (numberClass == Integer.class)
                result = Integer.valueOf(n.intValueExact());
            else if (numberClass == Long.class)
                result = Long.valueOf(n.longValueExact());
            else if (numberClass == Short.class)
                result = Short.valueOf(n.shortValueExact());
            else if (numberClass == Byte.class)
                result = Byte.valueOf(n.byteValueExact());
            else if (numberClass == Float.class)
                result = Float.valueOf(n.floatValue());
            else if (numberClass == Double.class)
                result = Double.valueOf(n.doubleValue());
            else
                result = n;
            return range == null || range.contains(result) ? result : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean acceptable(String s) {
        if (s.length() == 0 || s.equals("-") || parse(s) != null)
            return true;
        if (!integral() || range == null || !s.matches("-?[0-9]+") || s.length() > 18)
            return !integral() && s.matches("-?[0-9]*\\.?[0-9]*");
        // Whole numbers: can appending digits reach the range?
        boolean negative = s.startsWith("-");
        long lo = Math.abs(Long.parseLong(s)), hi = lo;
        long min = negative ? -range.getMaximum() : range.getMinimum();
        long max = negative ? -range.getMinimum() : range.getMaximum();
        for (int k = 0; k < 18 && lo <= max && lo != 0; k++) {
            if (hi >= min)
                return true;
            lo *= 10;
            hi = hi * 10 + 9;
        }
        return false;
    }

    private void textChanged() {
        if (setting)
            return;
        Number n = parse(getText().trim());
        if (n != null)
            change(n);
    }

    private void change(Number number) {
        if (number == null ? value == null : number.equals(value))
            return;
        value = number;
        ChangeEvent ev = new ChangeEvent(this);
        ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(ev);
    }
}
