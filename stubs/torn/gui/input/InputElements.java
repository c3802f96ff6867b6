/* Stand-in for torn.gui.input.InputElements of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.input;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTextField;

import torn.gui.form.Form;

/** Ready-made InputElements. */
public class InputElements {
    /** A text field; its value is the text (an empty text too). */
    public static InputElement createStringInput() {
        final JTextField field = new JTextField();
        field.setPreferredSize(new Dimension(240, field.getPreferredSize().height));
        return new InputElement() {
            public Component getComponent() {
                return field;
            }
            public Object getValue() {
                return field.getText();
            }
            public void setValue(Object value) {
                field.setText(value == null ? "" : value.toString());
            }
            public void focus() {
                field.requestFocusInWindow();
            }
        };
    }

    /** The form's pane; the value is the form itself (its fields are read from it), setValue imports a DataSource. */
    public static InputElement createFormInput(final Form form) {
        return new InputElement() {
            public Component getComponent() {
                return form.getPane();
            }
            public Object getValue() {
                return form;
            }
            public void setValue(Object value) {
                form.importData((torn.plug.DataSource)value);
            }
            public void focus() {
                form.focusDefaultField();
            }
        };
    }
}
