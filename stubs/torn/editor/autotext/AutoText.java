/* Stand-in for torn.editor.autotext.AutoText of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.autotext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * Inserts the generator's text as the user types. After a typed character that is no word
 * character (a letter, digit or '_') the generator is asked at the caret: its text is inserted
 * there and the caret stays before it (e.g. "&lt;/b&gt;" after a typed "&gt;"). If it has none and
 * the typed character, no white space, ended a word, it is asked at the end of the word: its text
 * goes there and the caret stays after the typed character (e.g. " loop" after "end" when ";" is
 * typed; a space after "end" leaves it to the word typed next).
 */
public class AutoText {
    private final AutoTextGenerator generator;
    private JTextComponent textComponent;
    private Keymap keymap;

    public AutoText(AutoTextGenerator generator) {
        this.generator = generator;
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public void install(JTextComponent component) {
        final Keymap parent = component.getKeymap();
        final Action typed = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Action original = parent.getDefaultAction();
                if (original != null)
                    original.actionPerformed(e);
                typed((JTextComponent) e.getSource(), e.getActionCommand());
            }
        };
        keymap = JTextComponent.addKeymap(null, parent);
        keymap.setDefaultAction(typed);
        component.setKeymap(keymap);
        textComponent = component;
    }

    public void uninstall(JTextComponent component) {
        if (component.getKeymap() == keymap)
            component.setKeymap(keymap.getResolveParent());
        textComponent = null;
        keymap = null;
    }

    void typed(JTextComponent component, String typed) {
        if (typed == null || typed.length() != 1 || !component.isEditable())
            return;
        char c = typed.charAt(0);
        if (c < ' ' || isWordCharacter(c))
            return;
        Document document = component.getDocument();
        int caret = component.getCaretPosition();
        try {
            if (caret == 0 || !document.getText(caret - 1, 1).equals(typed))
                return;
            String text = generator.getAutoText(document, caret);
            if (text != null) {
                document.insertString(caret, text, null);
                component.setCaretPosition(caret);
            } else if (caret >= 2 && !Character.isWhitespace(c) && isWordCharacter(document.getText(caret - 2, 1).charAt(0))
                    && (text = generator.getAutoText(document, caret - 1)) != null) {
                document.insertString(caret - 1, text, null);
                component.setCaretPosition(caret + text.length());
            }
        } catch (BadLocationException e) {
            // the text changed under the caret; nothing is inserted
        }
    }

    private static boolean isWordCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
