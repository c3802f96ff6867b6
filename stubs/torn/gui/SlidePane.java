/* Stand-in for torn.gui.SlidePane of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A pane around a component (a menu strip, for example) that can be slid out of sight and back.
 * While the content is hidden the pane takes no space but stays in its window, so key bindings
 * registered on it keep working.
 */
public class SlidePane extends JPanel {
    private final Component content;

    public SlidePane(Component content) {
        super(new BorderLayout());
        this.content = content;
        add(content, BorderLayout.CENTER);
    }

    public boolean isContentVisible() {
        return content.isVisible();
    }

    public void setContentVisible(boolean visible) {
        if (visible != content.isVisible()) {
            content.setVisible(visible);
            revalidate();
            repaint();
        }
    }
}
