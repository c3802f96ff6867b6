/* Stand-in for torn.editor.indent.IndentationManager of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.indent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Binds Enter of a text component: with an indent engine the new line starts with the engine's
 * indentation (one edit), without one Enter breaks the line as usual.
 */
public class IndentationManager {
    private IndentEngine engine;

    public void install(final JTextComponent component) {
        final Action insertBreak = component.getActionMap().get(DefaultEditorKit.insertBreakAction);
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "indent-new-line");
        component.getActionMap().put("indent-new-line", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (engine == null || !component.isEditable()) {
                    insertBreak.actionPerformed(e);
                    return;
                }
                String indentation = engine.getIndentation(component.getDocument(), component.getSelectionStart());
                component.replaceSelection("\n" + indentation);
            }
        });
    }

    /** The engine of the named class (an IndentEngine with a public no-argument constructor), or none for null. */
    public void setIndentEngineByName(String className) {
        if (className == null) {
            engine = null;
            return;
        }
        try {
            engine = (IndentEngine) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("No indent engine " + className + " : " + e);
        }
    }
}
