/* Stand-in for torn.editor.sticky.DefaultStickyNotes of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

/**
 * Sticky notes kept per document (held weakly). A note moves with the text it is stuck to: text
 * inserted before its position moves it on, removed text moves it back.
 */
public class DefaultStickyNotes implements StickyNotes {
    private final Map notes = new WeakHashMap();
    private final EventListenerList listeners = new EventListenerList();
    private final DocumentListener mover = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            for (Iterator it = list(e.getDocument()).iterator(); it.hasNext();) {
                StickyNote note = (StickyNote) it.next();
                if (note.getPosition() > e.getOffset())
                    note.setPosition(note.getPosition() + e.getLength());
            }
        }

        public void removeUpdate(DocumentEvent e) {
            for (Iterator it = list(e.getDocument()).iterator(); it.hasNext();) {
                StickyNote note = (StickyNote) it.next();
                if (note.getPosition() > e.getOffset())
                    note.setPosition(Math.max(e.getOffset(), note.getPosition() - e.getLength()));
            }
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    private List list(Document document) {
        List list = (List) notes.get(document);
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    private List own(Document document) {
        List list = (List) notes.get(document);
        if (list == null) {
            notes.put(document, list = new ArrayList());
            document.addDocumentListener(mover);
        }
        return list;
    }

    public void add(Document document, StickyNote stickyNote) {
        own(document).add(stickyNote);
        fire(0, new StickyNotesEvent(this, document, stickyNote));
    }

    public void remove(Document document, StickyNote stickyNote) {
        if (own(document).remove(stickyNote))
            fire(1, new StickyNotesEvent(this, document, stickyNote));
    }

    public boolean contains(Document document, StickyNote stickyNote) {
        return list(document).contains(stickyNote);
    }

    public StickyNote[] getAll(Document document) {
        List list = list(document);
        return list.isEmpty() ? null : (StickyNote[]) list.toArray(new StickyNote[list.size()]);
    }

    public void setAll(Document document, StickyNote[] stickyNotes) {
        List list = own(document);
        list.clear();
        if (stickyNotes != null)
            for (int i = 0; i < stickyNotes.length; i++)
                list.add(stickyNotes[i]);
        fire(2, new StickyNotesEvent(this, document, null));
    }

    public void addStickyNotesListener(StickyNotesListener l) {
        listeners.add(StickyNotesListener.class, l);
    }

    public void removeStickyNotesListener(StickyNotesListener l) {
        listeners.remove(StickyNotesListener.class, l);
    }

    private void fire(int kind, StickyNotesEvent event) {
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 1; i >= 0; i -= 2) {
            StickyNotesListener l = (StickyNotesListener) list[i];
            if (kind == 0)
                l.stickyNoteAdded(event);
            else if (kind == 1)
                l.stickyNoteRemoved(event);
            else
                l.contentChanged(event);
        }
    }
}
