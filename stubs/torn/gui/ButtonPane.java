/* Stand-in for torn.gui.ButtonPane of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A bar of buttons, in a row (SwingConstants.HORIZONTAL) or a column (VERTICAL), kept in the
 * middle of the pane, with a fixed gap between them. Added buttons get the button bar style
 * (GUIUtils.setButtonBarButtonStyle) and the button margin; buttons may be made all of the same
 * size.
 */
public class ButtonPane extends JPanel {
    private final boolean horizontal;
    private final int gap;
    private final JPanel bar = new JPanel();
    private final ArrayList buttons = new ArrayList();
    private boolean allButtonsHaveEqualSize = false;
    private Insets buttonMargin = new Insets(2, 10, 2, 10);
    private ComponentStyle buttonStyle = null;
    private int minimumButtonWidth = 0;

    public ButtonPane(int orientation, int gap) {
        super(new GridBagLayout());
        this.horizontal = orientation == SwingConstants.HORIZONTAL;
        this.gap = gap;
        bar.setOpaque(false);
        bar.setLayout(new BoxLayout(bar, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        add(bar);
    }

    /** The style given to buttons added later; null means the global button bar style. */
    public void setButtonStyle(ComponentStyle style) {
        buttonStyle = style;
    }

    /** Margin set on the buttons; null leaves the buttons' own margin. */
    public void setButtonMargin(Insets margin) {
        buttonMargin = margin;
        if (margin != null)
            for (int i = 0; i < buttons.size(); i++)
                ((JButton)buttons.get(i)).setMargin(margin);
        updateSizes();
    }

    public void setAllButtonsHaveEqualSize(boolean equal) {
        allButtonsHaveEqualSize = equal;
        updateSizes();
    }

    /** Buttons narrower than this are widened to it. */
    public void setMinimumButtonWidth(int width) {
        minimumButtonWidth = width;
        updateSizes();
    }

    /** Adds a line between the buttons added before and after. */
    public void addSeparator() {
        JSeparator separator = new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
        Dimension d = horizontal ? new Dimension(2, 20) : new Dimension(20, 2);
        separator.setPreferredSize(d);
        separator.setMaximumSize(d);
        addComponent(separator);
    }

    public void addButton(JButton button) {
        ComponentStyle style = buttonStyle != null ? buttonStyle : GUIUtils.getButtonBarButtonStyle();
        if (style != null)
            style.setupComponent(button);
        if (buttonMargin != null)
            button.setMargin(buttonMargin);
        buttons.add(button);
        addComponent(button);
        updateSizes();
    }

    /** Adds a component that is not a button (a label, a strut...) to the bar. */
    public void addComponent(Component c) {
        if (bar.getComponentCount() > 0 && gap > 0)
            bar.add(horizontal ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
        bar.add(c);
        revalidate();
    }

    public Dimension getMaximumSize() {
        Dimension pref = getPreferredSize();
        return horizontal ? new Dimension(Short.MAX_VALUE, pref.height) : new Dimension(pref.width, Short.MAX_VALUE);
    }

    /** Gives every button the size of the largest one, or back their own sizes. */
    private void updateSizes() {
        Dimension max = new Dimension(0, 0);
        for (int i = 0; i < buttons.size(); i++) {
            JButton button = (JButton)buttons.get(i);
            button.setPreferredSize(null);
            button.setMaximumSize(null);
            Dimension d = button.getPreferredSize();
            if (d.width < minimumButtonWidth) {
                d.width = minimumButtonWidth;
                button.setPreferredSize(d);
            }
            max.width = Math.max(max.width, d.width);
            max.height = Math.max(max.height, d.height);
        }
        if (allButtonsHaveEqualSize)
            for (int i = 0; i < buttons.size(); i++) {
                JButton button = (JButton)buttons.get(i);
                button.setPreferredSize(max);
                button.setMaximumSize(max);
            }
        revalidate();
    }
}
