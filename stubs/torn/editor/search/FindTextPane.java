/* Stand-in for torn.editor.search.FindTextPane of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

/**
 * The find pane of a search dialog: the text, its options (match case, whole words, backwards)
 * and Find. A found match is selected in the text component; the searched text with its options
 * is the bound property "matchedText". Its window closes after a match when so made.
 */
public class FindTextPane extends JPanel {
    protected final JTextComponent textComponent;
    final JTextField searchField = new JTextField(24);
    final JCheckBox matchCase = new JCheckBox("Uwzględniaj wielkość liter");
    final JCheckBox wholeWords = new JCheckBox("Całe wyrazy");
    final JCheckBox backward = new JCheckBox("Szukaj wstecz");
    final JLabel status = new JLabel(" ");
    final JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final boolean closeAfterMatch;
    private MatchedTextResolver matchedText;

    public final Action findAction = new AbstractAction("Znajdź") {
        public void actionPerformed(ActionEvent e) {
            find();
        }
    };

    public FindTextPane(JTextComponent textComponent, boolean closeAfterMatch) {
        super(new BorderLayout(4, 4));
        this.textComponent = textComponent;
        this.closeAfterMatch = closeAfterMatch;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fields.add(new JLabel("Szukany tekst:"));
        fields.add(searchField);
        JPanel options = new JPanel(new GridLayout(0, 1));
        options.add(matchCase);
        options.add(wholeWords);
        options.add(backward);
        options.add(status);
        buttons.add(new JButton(findAction));
        buttons.add(new JButton(new AbstractAction("Zamknij") {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }));
        add(fields, BorderLayout.NORTH);
        add(options, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        searchField.addActionListener(findAction);
    }

    public JTextField getSearchField() {
        return searchField;
    }

    public MatchedTextResolver getMatchedText() {
        return matchedText;
    }

    /** Searches for the pane's text from the selection; false (and a message) when not found. */
    public boolean find() {
        MatchedTextResolver old = matchedText;
        matchedText = new MatchedTextResolver(searchField.getText(), matchCase.isSelected(), wholeWords.isSelected());
        firePropertyChange("matchedText", old, matchedText);
        boolean found = search();
        if (found && closeAfterMatch)
            close();
        return found;
    }

    /** Searches again for the last text searched for (nothing before the first search). */
    public void repeatSearch() {
        if (matchedText != null)
            search();
    }

    boolean search() {
        boolean forward = !backward.isSelected();
        int from = forward ? textComponent.getSelectionEnd() : textComponent.getSelectionStart();
        Fragment match = matchedText.find(textComponent.getDocument(), from, forward);
        if (match == null) {
            status.setText("Nie znaleziono tekstu");
            textComponent.getToolkit().beep();
            return false;
        }
        status.setText(" ");
        textComponent.setCaretPosition(match.getStartOffset());
        textComponent.moveCaretPosition(match.getEndOffset());
        textComponent.getCaret().setSelectionVisible(true);
        return true;
    }

    void close() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null)
            window.setVisible(false);
    }
}
