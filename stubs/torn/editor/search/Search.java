/* Stand-in for torn.editor.search.Search of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** The search dialogs of a text component (not modal; Escape closes them). */
public class Search {
    /** A dialog whose content pane is a FindTextPane; with closeAfterMatch it closes after a match. */
    public static JDialog createFindTextDialog(Frame owner, String title, JTextComponent textComponent, boolean closeAfterMatch) {
        return dialog(owner, title, new FindTextPane(textComponent, closeAfterMatch));
    }

    /** A dialog whose content pane is a SearchAndReplacePane (open after a match: replacing follows). */
    public static JDialog createSearchAndReplaceDialog(Frame owner, String title, JTextComponent textComponent, boolean closeAfterMatch) {
        return dialog(owner, title, new SearchAndReplacePane(textComponent, closeAfterMatch));
    }

    /** A dialog asking for a line number (from 1); OK moves the caret to that line's start. */
    public static JDialog createGoToLineDialog(Frame owner, String title, final JTextComponent textComponent) {
        final JTextField number = new JTextField(8);
        final JPanel pane = new JPanel(new BorderLayout(4, 4));
        final JDialog dialog = dialog(owner, title, pane);
        final AbstractAction go = new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                Element root = textComponent.getDocument().getDefaultRootElement();
                int line;
                try {
                    line = Integer.parseInt(number.getText().trim());
                } catch (NumberFormatException nfe) {
                    line = 0;
                }
                if (line < 1 || line > root.getElementCount()) {
                    textComponent.getToolkit().beep();
                    return;
                }
                textComponent.setCaretPosition(root.getElement(line - 1).getStartOffset());
                dialog.setVisible(false);
                textComponent.requestFocus();
            }
        };
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(new JLabel("Numer linii:"), BorderLayout.WEST);
        pane.add(number, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(go));
        pane.add(buttons, BorderLayout.SOUTH);
        number.addActionListener(go);
        pane.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && pane.isShowing()) {
                    Element root = textComponent.getDocument().getDefaultRootElement();
                    number.setText(String.valueOf(root.getElementIndex(textComponent.getCaretPosition()) + 1));
                    number.selectAll();
                }
            }
        });
        return dialog;
    }

    /** Each time the pane is shown, a one-line selection of the text becomes its search text. */
    public static void installUseSelectedTextFeature(final FindTextPane pane, final JTextComponent textComponent) {
        pane.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !pane.isShowing())
                    return;
                String selected = textComponent.getSelectedText();
                if (selected != null && selected.length() > 0 && selected.indexOf('\n') < 0)
                    pane.getSearchField().setText(selected);
                pane.getSearchField().selectAll();
                pane.getSearchField().requestFocusInWindow();
            }
        });
    }

    private static JDialog dialog(Frame owner, String title, JComponent pane) {
        final JDialog dialog = new JDialog(owner, title, false);
        dialog.setContentPane(pane);
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        pane.getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        return dialog;
    }
}
