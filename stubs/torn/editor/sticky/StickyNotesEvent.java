/* Stand-in for torn.editor.sticky.StickyNotesEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import java.util.EventObject;

import javax.swing.text.Document;

/** A change of the notes of a document: one note added or removed, or all replaced (note null). */
public class StickyNotesEvent extends EventObject {
    private final Document document;
    private final StickyNote stickyNote;

    public StickyNotesEvent(StickyNotes source, Document document, StickyNote stickyNote) {
        super(source);
        this.document = document;
        this.stickyNote = stickyNote;
    }

    public Document getDocument() {
        return document;
    }

    public StickyNote getStickyNote() {
        return stickyNote;
    }
}
