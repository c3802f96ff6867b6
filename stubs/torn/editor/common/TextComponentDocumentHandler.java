/* Stand-in for torn.editor.common.TextComponentDocumentHandler of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A document listener of whatever document a text component shows: installed on a component it
 * follows the component's "document" property from one document to the next. Subclasses override
 * the DocumentListener methods they need.
 */
public abstract class TextComponentDocumentHandler implements DocumentListener {
    private final PropertyChangeListener documentSwitch = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getOldValue() != null)
                ((Document) event.getOldValue()).removeDocumentListener(TextComponentDocumentHandler.this);
            if (event.getNewValue() != null)
                ((Document) event.getNewValue()).addDocumentListener(TextComponentDocumentHandler.this);
        }
    };

    public void install(JTextComponent textComponent) {
        textComponent.addPropertyChangeListener("document", documentSwitch);
        if (textComponent.getDocument() != null)
            textComponent.getDocument().addDocumentListener(this);
    }

    public void uninstall(JTextComponent textComponent) {
        textComponent.removePropertyChangeListener("document", documentSwitch);
        if (textComponent.getDocument() != null)
            textComponent.getDocument().removeDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent event) {
    }

    public void removeUpdate(DocumentEvent event) {
    }

    public void changedUpdate(DocumentEvent event) {
    }
}
