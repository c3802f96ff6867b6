/* Stand-in for torn.editor.sticky.StickyNotes of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import javax.swing.text.Document;

/** The sticky notes of documents. */
public interface StickyNotes {
    void add(Document document, StickyNote stickyNote);

    void remove(Document document, StickyNote stickyNote);

    boolean contains(Document document, StickyNote stickyNote);

    /** The document's notes, or null when it has none. */
    StickyNote[] getAll(Document document);

    /** Replaces the document's notes (null: none). */
    void setAll(Document document, StickyNote[] stickyNotes);

    void addStickyNotesListener(StickyNotesListener l);

    void removeStickyNotesListener(StickyNotesListener l);
}
