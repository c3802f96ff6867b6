/* Stand-in for torn.editor.search.SearchAndReplacePane of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

/** A find pane that also replaces the found text: one match at a time or all of them. */
public class SearchAndReplacePane extends FindTextPane {
    final JTextField replaceField = new JTextField(24);

    public final Action replaceAction = new AbstractAction("Zamień") {
        public void actionPerformed(ActionEvent e) {
            replace();
        }
    };

    public final Action replaceAllAction = new AbstractAction("Zamień wszystkie") {
        public void actionPerformed(ActionEvent e) {
            replaceAll();
        }
    };

    public SearchAndReplacePane(JTextComponent textComponent, boolean closeAfterMatch) {
        super(textComponent, false);
        fields.add(new JLabel("Zamień na:"));
        fields.add(replaceField);
        buttons.add(new JButton(replaceAction), 1);
        buttons.add(new JButton(replaceAllAction), 2);
    }

    public JTextField getReplaceField() {
        return replaceField;
    }

    /** Replaces the selection when it is the searched text, then finds the next match. */
    public void replace() {
        MatchedTextResolver searched = new MatchedTextResolver(searchField.getText(), matchCase.isSelected(), wholeWords.isSelected());
        int start = textComponent.getSelectionStart(), end = textComponent.getSelectionEnd();
        Fragment match = end > start ? searched.find(textComponent.getDocument(), start, true) : null;
        if (match != null && match.getStartOffset() == start && match.getEndOffset() == end) {
            textComponent.replaceSelection(replaceField.getText());
            if (backward.isSelected())
                textComponent.setCaretPosition(start);
        }
        find();
    }

    /** Replaces every match in the text; returns how many. */
    public int replaceAll() {
        MatchedTextResolver searched = new MatchedTextResolver(searchField.getText(), matchCase.isSelected(), wholeWords.isSelected());
        Document document = textComponent.getDocument();
        String replacement = replaceField.getText();
        int count = 0, from = 0;
        Fragment match;
        try {
            while ((match = searched.find(document, from, true)) != null && match.getStartOffset() >= from) {
                document.remove(match.getStartOffset(), match.getLength());
                document.insertString(match.getStartOffset(), replacement, null);
                from = match.getStartOffset() + replacement.length();
                count++;
            }
        } catch (BadLocationException e) {
            // the text is as far replaced as it got
        }
        status.setText("Zamieniono: " + count);
        return count;
    }
}
