/* Stand-in for torn.editor.features.TextInsertionModeSwitch of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Insert or overwrite typing, switched with the Insert key. In overwrite mode typed text replaces
 * as many characters after the caret (not past the end of the line); the component calls
 * prepareReplaceSelection before each replaceSelection.
 */
public class TextInsertionModeSwitch {
    private boolean overwrite;
    private final ArrayList labels = new ArrayList();

    public void install(JTextComponent component) {
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "switch-insertion-mode");
        component.getActionMap().put("switch-insertion-mode", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setOverwriteMode(!overwrite);
            }
        });
    }

    public boolean isOverwriteMode() {
        return overwrite;
    }

    public void setOverwriteMode(boolean overwrite) {
        this.overwrite = overwrite;
        for (Iterator it = labels.iterator(); it.hasNext();)
            ((JLabel) it.next()).setText(overwrite ? "ZAS" : "WST");
    }

    /** A label showing the mode: "WST" (insert) or "ZAS" (overwrite). */
    public JLabel createLabelComponent() {
        JLabel label = new JLabel(overwrite ? "ZAS" : "WST", SwingConstants.CENTER);
        labels.add(label);
        return label;
    }

    public void prepareReplaceSelection(JTextComponent component, String content) {
        if (!overwrite || content == null || content.length() == 0 || content.indexOf('\n') >= 0
                || component.getSelectionStart() != component.getSelectionEnd())
            return;
        int dot = component.getCaretPosition();
        Element root = component.getDocument().getDefaultRootElement();
        int lineEnd = root.getElement(root.getElementIndex(dot)).getEndOffset() - 1;
        int end = Math.min(dot + content.length(), lineEnd);
        if (end > dot)
            component.moveCaretPosition(end);
    }
}
