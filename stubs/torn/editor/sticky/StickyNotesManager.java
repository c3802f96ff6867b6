/* Stand-in for torn.editor.sticky.StickyNotesManager of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.dynamic.Factory;

/**
 * Shows the sticky notes of the document of a text component over its text, each right of the
 * end of its line, in its colour. A click selects a note, a double click edits it (focus leaving
 * the note keeps the text, Escape drops the change), the popup menu comes from the factory.
 * Bound properties: "visible" (whether notes are shown) and "content" (the component's client
 * property "content", the edited item; notes make sense only with one).
 */
public class StickyNotesManager {
    private final StickyNotes stickyNotes;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private final Map views = new HashMap();
    private JTextComponent textComponent;
    private boolean visible = true;
    private Factory popupMenu;
    private StickyNote selected;
    private boolean pending;

    private final StickyNotesListener notesHandler = new StickyNotesListener() {
        public void stickyNoteAdded(StickyNotesEvent event) {
            refreshLater();
        }

        public void stickyNoteRemoved(StickyNotesEvent event) {
            if (event.getStickyNote() == selected)
                selected = null;
            refreshLater();
        }

        public void contentChanged(StickyNotesEvent event) {
            refreshLater();
        }
    };

    private final PropertyChangeListener componentHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if ("content".equals(e.getPropertyName()))
                listeners.firePropertyChange("content", e.getOldValue(), e.getNewValue());
            refreshLater();
        }
    };

    private final PropertyChangeListener noteHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            refreshLater();
        }
    };

    public StickyNotesManager(StickyNotes stickyNotes) {
        this.stickyNotes = stickyNotes;
    }

    public void install(JTextComponent component) {
        textComponent = component;
        stickyNotes.addStickyNotesListener(notesHandler);
        component.addPropertyChangeListener("document", componentHandler);
        component.addPropertyChangeListener("content", componentHandler);
        component.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                refreshLater();
            }
        });
        refresh();
    }

    public StickyNotes getStickyNotes() {
        return stickyNotes;
    }

    public Object getContent() {
        return textComponent == null ? null : textComponent.getClientProperty("content");
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible)
            return;
        this.visible = visible;
        refresh();
        listeners.firePropertyChange("visible", !visible, visible);
    }

    public void setPopupMenu(Factory popupMenu) {
        this.popupMenu = popupMenu;
    }

    /** The note last clicked or edited, while it is on the document. */
    public StickyNote getSelectedStickyNote() {
        return selected;
    }

    /** Shows the notes and puts the note's editor in the focus. */
    public void editStickyNote(StickyNote note) {
        setVisible(true);
        refresh();
        NoteView view = (NoteView) views.get(note);
        if (view == null)
            return;
        selected = note;
        view.setEditable(true);
        view.getCaret().setVisible(true);
        view.requestFocusInWindow();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        listeners.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        listeners.removePropertyChangeListener(name, l);
    }

    private void refreshLater() {
        if (pending)
            return;
        pending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pending = false;
                refresh();
            }
        });
    }

    /** Brings the note views in line with the notes of the shown document. */
    void refresh() {
        if (textComponent == null)
            return;
        StickyNote[] notes = stickyNotes.getAll(textComponent.getDocument());
        Map shown = new HashMap();
        for (int i = 0; notes != null && i < notes.length; i++) {
            NoteView view = (NoteView) views.remove(notes[i]);
            if (view == null) {
                view = new NoteView(notes[i]);
                notes[i].addPropertyChangeListener(noteHandler);
                textComponent.add(view);
            }
            shown.put(notes[i], view);
        }
        for (Iterator it = views.values().iterator(); it.hasNext();) {
            NoteView gone = (NoteView) it.next();
            gone.note.removePropertyChangeListener(noteHandler);
            textComponent.remove(gone);
            if (gone.note == selected)
                selected = null;
        }
        views.clear();
        views.putAll(shown);
        Map lineEnds = new HashMap();
        for (int i = 0; notes != null && i < notes.length; i++)
            place((NoteView) views.get(notes[i]), lineEnds);
        textComponent.repaint();
    }

    private void place(NoteView view, Map lineEnds) {
        view.setBackground(view.note.getColor());
        if (!view.isEditable() && !view.getText().equals(view.note.getText()))
            view.setText(view.note.getText());
        Element root = textComponent.getDocument().getDefaultRootElement();
        int position = Math.max(0, Math.min(view.note.getPosition(), textComponent.getDocument().getLength()));
        Integer line = Integer.valueOf(root.getElementIndex(position));
        Rectangle end;
        try {
            end = textComponent.modelToView(root.getElement(line.intValue()).getEndOffset() - 1);
        } catch (BadLocationException e) {
            end = null;
        }
        view.setVisible(visible && end != null && end.height > 0);
        if (end == null)
            return;
        Integer x = (Integer) lineEnds.get(line);
        int left = x != null ? x.intValue() : end.x + 24;
        Dimension size = view.getPreferredSize();
        size.width = Math.max(60, Math.min(size.width + 4, 300));
        size.height = Math.max(size.height, end.height);
        view.setBounds(left, end.y, size.width, size.height);
        lineEnds.put(line, Integer.valueOf(left + size.width + 4));
    }

    /** A note's view: its text, in its colour. */
    final class NoteView extends JTextArea {
        final StickyNote note;

        NoteView(StickyNote note) {
            super(note.getText());
            this.note = note;
            setEditable(false);
            setFont(textComponent.getFont());
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(note.getColor().darker()),
                    BorderFactory.createEmptyBorder(1, 3, 1, 3)));
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    selected = NoteView.this.note;
                    popup(e);
                    if (e.getClickCount() == 2 && !isEditable())
                        editStickyNote(NoteView.this.note);
                }

                public void mouseReleased(MouseEvent e) {
                    popup(e);
                }
            });
            addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if (isEditable()) {
                        setEditable(false);
                        NoteView.this.note.setText(getText());
                    }
                }
            });
            getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    refreshLater();
                }

                public void removeUpdate(DocumentEvent e) {
                    refreshLater();
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "drop-note-change");
            getActionMap().put("drop-note-change", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    setEditable(false);
                    setText(NoteView.this.note.getText());
                    textComponent.requestFocusInWindow();
                }
            });
        }

        void popup(MouseEvent e) {
            if (e.isPopupTrigger() && popupMenu != null)
                ((JPopupMenu) popupMenu.createObject()).show(this, e.getX(), e.getY());
        }
    }
}
