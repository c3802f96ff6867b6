/* Stand-in for torn.util.search.IncrementalSearchPanel of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.util.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field searching as the user types: every change looks for the text from the selected
 * item on, Enter looks for the next match. The field turns red when nothing matches.
 */
public class IncrementalSearchPanel extends JPanel {
    private final Searchable searchable;
    private final JTextField field = new JTextField();

    public IncrementalSearchPanel(Searchable searchable) {
        super(new BorderLayout());
        this.searchable = searchable;
        add(field, BorderLayout.CENTER);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                search(false);
            }
            public void removeUpdate(DocumentEvent e) {
                search(false);
            }
            public void changedUpdate(DocumentEvent e) {
            }
        });
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search(true);
            }
        });
    }

    void search(boolean next) {
        String text = field.getText();
        boolean found = text.length() == 0 || searchable.search(text, next);
        field.setBackground(found ? UIManager.getColor("TextField.background") : new Color(0xFFB0B0));
    }

    public void requestFocus() {
        field.requestFocus();
    }
}
