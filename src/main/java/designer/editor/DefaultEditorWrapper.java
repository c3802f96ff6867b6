/*
 * Adapts one Swing text component to the edit context's editor contract, exposing the shown
 * document as a DocumentContent made of its text plus optional sticky notes. The constructor shows
 * a placeholder shared document with the component disabled, registers with the EditContext and
 * starts turning document inserts and removals into content-change events. dispose undoes those
 * steps. The edited item's id is kept in the component's "content" client property, so
 * getEditedItem, setContent and clearContent all read or write it. When the sticky-notes flag is
 * on, the nested forwarder also turns note additions, removals and note property changes into
 * content-change events.
 */
package designer.editor;

import designer.util.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotes;
import torn.editor.sticky.StickyNotesEvent;
import torn.editor.sticky.StickyNotesListener;
import torn.editor.sticky.StickyNotesManager;

class DefaultEditorWrapper extends AbstractEditor implements ObjectContentEditor.EditorWrapper {
    /**
     * Calls the inherited fireContentChanged on every insert into or removal from the component's
     * document.
     */
    final TextComponentDocumentHandler documentChangeForwarder;
    /**
     * A single instance, so dispose can remove exactly the listener added in the constructor and
     * reach the notes it last subscribed to.
     */
    private final StickyNotesChangeForwarder stickyNotesChangeForwarder;
    private final JTextComponent textComponent;
    private final DocumentSharingContext documentSharingContext;
    private final EditContext editContext;
    private final java.awt.Component pane;
    
    
    DefaultEditorWrapper(
            JTextComponent textComponent,
            DocumentSharingContext documentSharingContext,
            EditContext editContext,
            java.awt.Component pane
    ) {
        this.textComponent = textComponent;
        this.documentSharingContext = documentSharingContext;
        this.editContext = editContext;
        this.pane = pane;
            
        documentChangeForwarder = new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent event) {
                fireContentChanged();
            }
            
            public void removeUpdate(DocumentEvent event) {
                fireContentChanged();
            }
        };
        
        stickyNotesChangeForwarder = new StickyNotesChangeForwarder();
                    
        // Starts on the shared document obtained for a null item and a null tag, and stays
        // disabled, so nothing is editable until setContent supplies a real item.
        textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
        textComponent.setEnabled(false);
        
        // The wrapper registers itself only after the placeholder document is set; dispose
        // unregisters it again.
        editContext.register(this);
        documentChangeForwarder.install(textComponent);
        
        if (ObjectContentEditor.useStickyNotesFeature) {
            getStickyNotes().addStickyNotesListener(stickyNotesChangeForwarder);
        }
    }
                
    public void dispose() {
        // Returns to the placeholder document before unregistering, mirroring the state the
        // constructor starts from.
        textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
        
        editContext.unregister(this);
        documentChangeForwarder.uninstall(textComponent);
        
        if (ObjectContentEditor.useStickyNotesFeature) {
            getStickyNotes().removeStickyNotesListener(stickyNotesChangeForwarder);
            // Per-note property listeners were attached by maybeFireContentChanged; the null check
            // covers the case where no sticky-notes event ever arrived.
            StickyNote[] notes = stickyNotesChangeForwarder.stickyNotesListeningTo;
            for (int i = 0; notes != null && i < notes.length; ++i) {
                notes[i].removePropertyChangeListener(stickyNotesChangeForwarder);
            }
        }
    }
            
    public String getContentType() {
        return "DOCUMENT";
    }

    public Object getEditedItem() {
        // The item id, not its content, is stored under the "content" client property; null means
        // nothing is being edited.
        return textComponent.getClientProperty("content");
    }
    
    public Object getContent() {
        // Returns null when no item is loaded, so callers must handle a missing content object.
        if (getEditedItem() == null) {
            return null;
        }
        
        Document document = textComponent.getDocument();
        
        if (ObjectContentEditor.useStickyNotesFeature) {
            // Notes are fetched for the current document only; with the feature off, the notes
            // slot of the content is null.
            return new DocumentContent(Utils.getText(document), getStickyNotes().getAll(document));
        } else {
            return new DocumentContent(Utils.getText(document), null);
        }
    }
    
    /**
     * Requires a StickyNotesManager under the "sticky-notes" client property, or the call throws;
     * each call in this class is guarded by useStickyNotesFeature or runs from a listener added
     * under that guard.
     */
    StickyNotes getStickyNotes() {
        return ((StickyNotesManager) textComponent.getClientProperty("sticky-notes")).getStickyNotes();
    }

    public void clearContent() {
        // Does nothing when no item is loaded, and makes no fireContentChanged call of its own.
        if (getEditedItem() != null) {
            textComponent.putClientProperty("content", null);
            textComponent.setEnabled(false);
            textComponent.setDocument(documentSharingContext.getSharedDocument(null, null));
        }
    }
    
    public void setContent(Object itemID, Object content) {
        // The cast requires a DocumentContent, since its tag and notes are read below.
        DocumentContent documentContent = (DocumentContent) content;
        
        // Compares ids with the null-safe eq. A different item, including a switch to or from
        // null, swaps in the shared document for that id and tag. The same item keeps its document
        // and only has its text and notes replaced.
        if (!ObjectContentEditor.eq(itemID, getEditedItem())) {
            textComponent.putClientProperty("content", itemID);
            // A null id leaves the component disabled, matching the placeholder state.
            textComponent.setEnabled(itemID != null);
            Document document = documentSharingContext.getSharedDocument(itemID, documentContent.getTag());
            textComponent.setDocument(document);
            if (ObjectContentEditor.useStickyNotesFeature) {
                getStickyNotes().setAll(document, documentContent.getStickyNotes());
            }
            // Fired explicitly because replacing the document is not itself an insert or a removal
            // within a document.
            fireContentChanged();
        } else {
            Document document = textComponent.getDocument();
            // For the same item, the tag becomes the new text of the document already shown; this
            // branch makes no explicit fireContentChanged call.
            Utils.setText(document, documentContent.getTag());
            if (ObjectContentEditor.useStickyNotesFeature) {
                getStickyNotes().setAll(document, documentContent.getStickyNotes());
            }
        }
    }
    
    //-----------------------------------------------------------------------------
    // IMPLEMENTACJA ObjectContentEditor.EditorWrapper
    //-----------------------------------------------------------------------------
    
    public java.awt.Component getPane() {
        return pane;
    }
    
    public JTextComponent getTextComponent() {
        return textComponent;
    }
    
    public void setText(String text) {
        Utils.setText(textComponent.getDocument(), text);
    }
    
    public String getText() {
        return Utils.getText(textComponent.getDocument());
    }


    //-----------------------------------------------------------------------------

    class StickyNotesChangeForwarder implements StickyNotesListener, PropertyChangeListener {
        /**
         * Notes of the shown document on which this forwarder is registered as a
         * PropertyChangeListener; null until the first sticky-notes event, then replaced on each
         * one.
         */
        StickyNote[] stickyNotesListeningTo;
                
        public void stickyNoteAdded(StickyNotesEvent event) {
            maybeFireContentChanged(event);
        }
        
        public void stickyNoteRemoved(StickyNotesEvent event) {
            maybeFireContentChanged(event);
        }
        
        public void contentChanged(StickyNotesEvent event) {
            maybeFireContentChanged(event);
        }
        
        public void propertyChange(PropertyChangeEvent event) {
            // Only notes that belong to the document now shown count; changes to notes of other
            // shared documents are ignored.
            if (getStickyNotes().contains(textComponent.getDocument(), (StickyNote) event.getSource())) {
                fireContentChanged();
            }
        }
        
        /**
         * Resubscribes to the notes of the shown document on every sticky-notes event, whichever
         * document the event concerns, and fires only when the event is about the shown document.
         * For example, a note added to another document re-attaches the listeners here but fires
         * nothing.
         */
        void maybeFireContentChanged(StickyNotesEvent event) {
            Document document = textComponent.getDocument();
            
            // Detaches from the previous set first, so no note receives this listener twice.
            if (stickyNotesListeningTo != null) {
                for (int i = 0; i < stickyNotesListeningTo.length; ++i) {
                    stickyNotesListeningTo[i].removePropertyChangeListener(this);
                }
            }

            stickyNotesListeningTo = getStickyNotes().getAll(document);
            if (stickyNotesListeningTo != null) {
                for (int i = 0; i < stickyNotesListeningTo.length; ++i) {
                    stickyNotesListeningTo[i].addPropertyChangeListener(this);
                }
            }
            
            // Reference comparison: the event must name the very document object held by the
            // component.
            if (event.getDocument() == document) {
                fireContentChanged();
            }
        }
    }
}
