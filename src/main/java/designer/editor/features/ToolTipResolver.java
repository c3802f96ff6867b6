/*
 * Maps a mouse event to the tool tip text to show.
 */
package designer.editor.features;

import java.awt.event.MouseEvent;

public interface ToolTipResolver {
    String getToolTipText(MouseEvent e);
}
