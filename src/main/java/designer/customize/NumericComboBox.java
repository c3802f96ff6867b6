/*
 * Editable integer combo box that keeps typed text within a range. InputHandler listens to the
 * editor's document, parses and clamps each edit, and fires an action event. When the text must
 * change, it posts itself with invokeLater so that run() writes lastValue back, because a document
 * cannot be changed inside its own listener callback.
 */
package designer.customize;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class NumericComboBox extends JComboBox
{
    private int min = 0;
    private int max = Integer.MAX_VALUE;

    public NumericComboBox(ComboBoxModel model)
    {
        super(model);
        setEditable(true);
        new InputHandler();
    }
    
    /**
     * Null or non-integer text gives 0; for example, "abc" gives 0.
     */
    private static int toInt(Object x)
    {
        try 
        {
            if (x == null)
                return 0;
            if (x instanceof Integer)
                return ((Integer) x).intValue();
            return Integer.parseInt(x.toString());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public Dimension getPreferredSize()
    {
        int height = super.getPreferredSize().height;
        // Width is three times the natural height; for example, a height of 20 gives 60 by 20.
        return new Dimension(height * 3, height);
    }

    public Dimension getMaximumSize()
    {
        int height = super.getPreferredSize().height;
        return new Dimension(height * 3, height);
    }

    public void setValidRange(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public int getValue()
    {
        return toInt(getSelectedItem());
    }

    final class InputHandler implements Runnable, DocumentListener
    {
        final JTextComponent input;

        InputHandler()
        {
            input = (JTextComponent)NumericComboBox.this.getEditor().getEditorComponent();
            input.getDocument().addDocumentListener(this);
        }

        int lastValue = 0;

        public void insertUpdate(DocumentEvent ev) { update(false); }
        /**
         * Passing true keeps unparsable text after a deletion, such as an emptied field, so the
         * user can retype.
         */
        public void removeUpdate(DocumentEvent ev) { update(true); }
        public void changedUpdate(DocumentEvent ev) { /* ignore */ }

        public void update(boolean dontPost)
        {
            try 
            {
                int typedValue = Integer.parseInt(input.getText());
                int value = typedValue;
                if (value < min) 
                    value = min;
                else if (value > max) 
                    value = max;

                // With a range of 0..100, typing "150" sets lastValue to 100, and run() rewrites
                // the text. The rewrite then inserts "100", which matches both checks, so posting
                // stops.
                if (lastValue != value || value != typedValue)
                {
                    lastValue = value;
                    SwingUtilities.invokeLater(this);
                }
                fireActionEvent();
            }
            catch (NumberFormatException e)
            {
                // An insertion such as "4x" is undone by restoring lastValue.
                if (!dontPost)
                    SwingUtilities.invokeLater(this);
            }
        }

        public void run()
        {
            input.setText(String.valueOf(lastValue));
        }
    }
}
