/* Stand-in for torn.editor.sticky.StickyNotesListener of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import java.util.EventListener;

/** Hears the changes of the notes of documents. */
public interface StickyNotesListener extends EventListener {
    void stickyNoteAdded(StickyNotesEvent event);

    void stickyNoteRemoved(StickyNotesEvent event);

    /** All notes of the event's document were replaced. */
    void contentChanged(StickyNotesEvent event);
}
