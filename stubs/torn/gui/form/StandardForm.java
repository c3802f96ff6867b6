/* Stand-in for torn.gui.form.StandardForm of the torn library (the maker's own, served nowhere),
   written from the designer's calls. Only the static default settings are here so far. */
package torn.gui.form;

import java.util.HashMap;

import javax.swing.JPanel;

/**
 * A form of labelled controls. The class keeps the default properties that every form reads when
 * it builds its controls.
 */
public class StandardForm extends JPanel {
    /** Boolean: text controls select their whole text when they get the focus. */
    public static final String SELECT_ALL_WHEN_FOCUSED = "selectAllWhenFocused";
    /** Boolean: numeric controls align their text to the right. */
    public static final String RIGHT_ALIGNED_NUMERIC_CONTROLS = "rightAlignedNumericControls";
    /** ControlStyle applied to every text field the form creates. */
    public static final String TEXT_FIELD_CONTROL_STYLE = "textFieldControlStyle";
    /** Integer: preferred width in pixels of date controls. */
    public static final String SIMPLE_DATE_CONTROL_PREFERRED_WIDTH = "simpleDateControlPreferredWidth";

    private static final HashMap defaultProperties = new HashMap();

    public static void setDefaultProperty(Object key, Object value) {
        defaultProperties.put(key, value);
    }

    public static Object getDefaultProperty(Object key) {
        return defaultProperties.get(key);
    }
}
