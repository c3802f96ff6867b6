/* Stand-in for torn.editor.features.CaretPositionPane of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Shows the caret's line and column of a text component as "line:column" (from 1). */
public class CaretPositionPane extends JLabel implements CaretListener {
    private final JTextComponent textComponent;

    public CaretPositionPane(JTextComponent textComponent) {
        super("", SwingConstants.CENTER);
        this.textComponent = textComponent;
        textComponent.addCaretListener(this);
        caretUpdate(null);
    }

    public void caretUpdate(CaretEvent e) {
        int dot = textComponent.getCaretPosition();
        Element root = textComponent.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(dot);
        setText((line + 1) + ":" + (dot - root.getElement(line).getStartOffset() + 1));
    }
}
