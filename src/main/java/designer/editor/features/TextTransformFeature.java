/*
 * Builds four case-changing actions for a text component: upper case (Ctrl+U), lower case
 * (Ctrl+L), capitalize, and swap case. Each applies a TextTransform to the current selection and
 * then selects the fragment the transform returns. One caret listener shared by all four keeps
 * them enabled only while the selection is non-empty.
 */
package designer.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.transform.TextTransform;
import torn.editor.transform.TextTransformFactory;
import torn.gui.ExtendedAction;
import torn.util.Property;

public class TextTransformFeature {
    public static Action[] createTextTransformActions(JTextComponent textComponent) {
        KeyStroke upperKey = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK);
        KeyStroke lowerKey = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);

        final TextTransformAction upperCaseAction = new TextTransformAction("&Wielkie litery",
                new Property("AcceleratorKey", upperKey),
                textComponent,
                TextTransformFactory.upperCaseTransform());

        final TextTransformAction lowerCaseAction = new TextTransformAction("&Ma\u0142e litery",
                new Property("AcceleratorKey", lowerKey),
                textComponent,
                TextTransformFactory.lowerCaseTransform());

        final TextTransformAction capitalizeAction = new TextTransformAction("&Kapitalizuj",
                textComponent,
                TextTransformFactory.capitalizeTransform());

        final TextTransformAction invertCaseAction = new TextTransformAction("&Zamie\u0144 ma\u0142e i du\u017ce litery",
                textComponent,
                TextTransformFactory.invertCaseTransform());

        CaretListener caretUpdateListener = new CaretListener() {
            // Last seen selection state; it starts false to match the actions' initial disabled
            // state, and only a change triggers setEnabled.
            boolean wasSelection = false;

            public void caretUpdate(CaretEvent e) {
                // A selection exists only when its end is past its start; a bare caret has equal
                // ends.
                boolean hasSelection = (textComponent.getSelectionEnd() > textComponent.getSelectionStart());
                if (hasSelection != wasSelection) {
                    wasSelection = hasSelection;
                    upperCaseAction.setEnabled(hasSelection);
                    lowerCaseAction.setEnabled(hasSelection);
                    capitalizeAction.setEnabled(hasSelection);
                    invertCaseAction.setEnabled(hasSelection);
                }
            }
        };

        // The event is never read, so a null call syncs the actions with a selection that exists
        // before the caret first moves.
        caretUpdateListener.caretUpdate(null);
        textComponent.addCaretListener(caretUpdateListener);

        // The listener holds these same instances, so callers must use these objects for
        // enablement to follow the selection.
        return new Action[]{
                upperCaseAction,
                lowerCaseAction,
                capitalizeAction,
                invertCaseAction
        };
    }


    /**
     * Applies its transform to the selected range of one text component; it starts disabled until
     * the caret listener sees a selection.
     */
    static final class TextTransformAction extends ExtendedAction {
        final JTextComponent textComponent;
        final TextTransform transform;

        TextTransformAction(String name, JTextComponent textComponent, TextTransform transform) {
            super(name);
            this.textComponent = textComponent;
            this.transform = transform;
            setEnabled(false);
        }

        public TextTransformAction(String name, Property accelerator, JTextComponent textComponent, TextTransform transform) {
            super(name, accelerator);
            this.textComponent = textComponent;
            this.transform = transform;
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            // Offsets are read when the action runs, not when it was enabled.
            int selStart = textComponent.getSelectionStart();
            int selEnd = textComponent.getSelectionEnd();

            // Nothing happens when the selection is empty.
            if (selEnd > selStart) {
                try {
                    // Fragment takes a start and a length: a selection from offset 5 to 12 passes
                    // Fragment(5, 7).
                    Fragment fragment = transform.transformText(
                            textComponent.getDocument(),
                            new Fragment(selStart, selEnd - selStart));

                    // The returned fragment may differ in length from the input; selecting it
                    // keeps the transformed text highlighted, and a null result leaves the
                    // selection as it was.
                    if (fragment != null) {
                        textComponent.select(fragment.getStartOffset(), fragment.getEndOffset());
                    }
                } catch (BadLocationException e) {
                }
            }
        }
    }

}
