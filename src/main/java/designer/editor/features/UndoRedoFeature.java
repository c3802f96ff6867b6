/*
 * Gives a text component undo and redo actions whose history lives per document in a static map,
 * so components showing the same document share one UndoRedoManager. Each feature's
 * DocumentChangeHandler follows the component's "document" property and creates a manager only on
 * the first undoable edit. It keeps both actions enabled according to that manager. Undo and redo
 * raise a flag while running, so the document changes they cause move the caret afterwards. A
 * global preference sets the history limit for every manager, and clear drops a document's history
 * and tells every registered handler to start over.
 */
package designer.editor.features;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContextAdapter;
import torn.editor.undo.UndoRedoManager;
import torn.gui.GenericAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.WeakCollection;

public class UndoRedoFeature implements Disposable {

    private final JTextComponent textComponent;
    private final Preferences preferencesNode;
    private UndoRedoManager undoRedoManager;

    private boolean isMutating = false;     // is document mutating because of undo/redo action

    /**
     * -1 means no caret move is pending; otherwise it holds the offset of the latest change seen
     * during undo or redo.
     */
    private int caretUpdateOffset = -1;

    /**
     * Shared by all managers; loaded in the static block and pushed to existing managers whenever
     * the preference changes.
     */
    private static int undoRedoLimit;

    public final Action undoAction = new GenericAction("Cofnij",
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK)),
            new Property("SmallIcon", ResourceManager.getIcon("actions/undo.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/undo.gif")),
            new MethodInvocation(this, "undo"));

    public final Action redoAction = new GenericAction("Pon\u00f3w",
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)),
            new Property("SmallIcon", ResourceManager.getIcon("actions/redo.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/redo.gif")),
            new MethodInvocation(this, "redo"));

    /**
     * Maps each Document to its UndoRedoManager; an entry is added on the document's first
     * undoable edit and removed only by clear.
     */
    private final static HashMap undoRedoManagers = new HashMap(17);
    private static WeakCollection documentChangeHandlers; // NOTE: weak collection has to be initialized prior to documentChangeHandler

    private final DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler(this);

    /**
     * Both actions are disabled while no manager is attached and otherwise follow canUndo and
     * canRedo; it is also called directly with null after every attach or detach.
     */
    private final ChangeListener undoRedoStateChangeHandler = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            undoAction.setEnabled(undoRedoManager != null && undoRedoManager.canUndo());
            redoAction.setEnabled(undoRedoManager != null && undoRedoManager.canRedo());
        }
    };


    static {

        documentChangeHandlers = new WeakCollection(new ArrayList());

        Preferences preferencesNode = Preferences.getGlobalInstance().node("/gui/editor/misc");
        final PreferenceChangeListener listener = new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent evt) {
                // Defaults to 20 when the preference is unset.
                undoRedoLimit = preferencesNode.getInt("undo-redo-limit", 20);
                Iterator i = undoRedoManagers.values().iterator();
                while (i.hasNext()) {
                    UndoRedoManager manager = (UndoRedoManager) i.next();
                    manager.setMaxUndoItems(undoRedoLimit);
                }
            }
        };

        // Loads the initial limit before any manager can be created.
        listener.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener("undo-redo-limit", listener);

    }


    /**
     * Attaches to the component's current document at once; dispose, called directly or through
     * disposables, detaches it again.
     */
    public UndoRedoFeature(JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
        this.textComponent = textComponent;
        this.preferencesNode = preferencesNode;

        documentChangeHandler.install();

        if (disposables != null) {
            disposables.add(this);
        }
    }

    public void undo() {
        // Document events arriving while the flag is set are treated as caused by this undo and
        // move the caret.
        isMutating = true;
        undoRedoManager.undo();
        isMutating = false;
    }

    public void redo() {
        isMutating = true;
        undoRedoManager.redo();
        isMutating = false;
    }

    /**
     * Each insert or remove during undo or redo overwrites the offset and posts a task. The first
     * task to run moves the caret to the last recorded offset and resets it to -1, so the
     * remaining tasks do nothing. E.g. an undo that changes text at 10 and then at 40 leaves the
     * caret at 40.
     */
    private void updateCaretAfterUndoRedo(DocumentEvent e) {
        if (isMutating) {
            caretUpdateOffset = e.getOffset();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (caretUpdateOffset != -1) {
                        // Clamped because the document may have shrunk between the event and this
                        // task.
                        caretUpdateOffset = Math.min(caretUpdateOffset, textComponent.getDocument().getLength());
                        if (caretUpdateOffset != -1) {
                            textComponent.setCaretPosition(caretUpdateOffset);
                            caretUpdateOffset = -1;
                        }
                    }
                }
            });
        }
    }

    /**
     * The new manager registers itself with the document so later edits reach it directly, and it
     * is stored in the shared map where other handlers of the same document find it.
     */
    private static UndoRedoManager createUndoRedoManager(Document document) {
        UndoRedoManager manager = new UndoRedoManager();
        manager.setMaxUndoItems(undoRedoLimit);
        document.addUndoableEditListener(manager);
        undoRedoManagers.put(document, manager);

        return manager;
    }

    public void dispose() {
        documentChangeHandler.uninstall();
    }


    /**
     * Clears undo history for given document.
     *
     * @param document a <code>Document</code>
     */
    public static void clear(Document document) {
        // Removing the entry first means a handler that later sees an edit creates a fresh
        // manager.
        UndoRedoManager manager = (UndoRedoManager) undoRedoManagers.remove(document);
        if (manager != null) {
            document.removeUndoableEditListener(manager);

            for (Iterator i = documentChangeHandlers.iterator(); i.hasNext();) {
                DocumentChangeHandler handler = (DocumentChangeHandler) i.next();
                // Handlers using this manager drop it and listen for the next edit again.
                handler.clearNotify(manager);
            }
            // Cleared last, once no handler refers to it.
            manager.clear();
        }
    }


    /**
     * Connects one feature to whichever document its component shows. It listens for the
     * "document" property, for inserts and removes to place the caret, and, only while no manager
     * exists for that document, for undoable edits.
     */
    final static class DocumentChangeHandler extends EditContextAdapter implements PropertyChangeListener,
            DocumentListener,
            UndoableEditListener {

        Document document;

        private final UndoRedoFeature owner;

        DocumentChangeHandler(UndoRedoFeature owner) {
            this.owner = owner;
            this.document = null;
        }

        /**
         * Also called with null from install. It first detaches from the previous document and
         * manager, so a handler is attached to at most one document.
         */
        public void propertyChange(PropertyChangeEvent ev) {
            if (document != null) {
                document.removeDocumentListener(this);
                document.removeUndoableEditListener(this);
            }

            if (owner.undoRedoManager != null) {
                owner.undoRedoManager.removeChangeListener(owner.undoRedoStateChangeHandler);
                owner.undoRedoManager = null;
            }

            document = owner.textComponent.getDocument();
            if (document != null) {
                document.addDocumentListener(this);

                owner.undoRedoManager = (UndoRedoManager) undoRedoManagers.get(document);
                if (owner.undoRedoManager == null) {
                    // No history exists yet, so wait for the first undoable edit to create it.
                    document.addUndoableEditListener(this);
                } else {
                    owner.undoRedoManager.addChangeListener(owner.undoRedoStateChangeHandler);
                }
            }
            owner.undoRedoStateChangeHandler.stateChanged(null);
        }

        public void insertUpdate(DocumentEvent e) {
            owner.updateCaretAfterUndoRedo(e);
        }

        public void removeUpdate(DocumentEvent e) {
            owner.updateCaretAfterUndoRedo(e);
        }

        public void changedUpdate(DocumentEvent e) {
            // nothing to do
        }

        public void undoableEditHappened(UndoableEditEvent e) {
            // The handler that creates the manager forwards the triggering edit, since the manager
            // was registered only during this event's delivery. A handler that finds an existing
            // manager does not forward, so the edit is recorded once.
            owner.undoRedoManager = (UndoRedoManager) undoRedoManagers.get(document);
            if (owner.undoRedoManager == null) {
                owner.undoRedoManager = createUndoRedoManager(document);
                owner.undoRedoManager.undoableEditHappened(e);
            }
            owner.undoRedoManager.addChangeListener(owner.undoRedoStateChangeHandler);
            // Once a manager exists it receives edits itself, so this handler stops listening for
            // them.
            document.removeUndoableEditListener(this);
            owner.undoRedoStateChangeHandler.stateChanged(null);
        }

        void install() {
            // Attaches to the current document before listening for later document replacements.
            propertyChange(null);
            owner.textComponent.addPropertyChangeListener("document", this);
            // Registration lets clear reach this handler.
            documentChangeHandlers.add(this);
        }

        void uninstall() {
            if (document != null) {
                document.removeUndoableEditListener(this);
                document.removeDocumentListener(this);
                document = null;
            }
            if (owner.undoRedoManager != null) {
                owner.undoRedoManager.removeChangeListener(owner.undoRedoStateChangeHandler);
                owner.undoRedoManager = null;
            }
            owner.textComponent.removePropertyChangeListener("document", this);
            documentChangeHandlers.remove(this);
        }

        /**
         * Reacts only when the cleared manager is its own, then re-arms itself so the next
         * undoable edit builds a new manager. document is non-null here because a manager is only
         * held while a document is attached.
         */
        void clearNotify(UndoRedoManager manager) {
            if (owner.undoRedoManager == manager) {
                owner.undoRedoManager.removeChangeListener(owner.undoRedoStateChangeHandler);
                owner.undoRedoManager = null;
                document.addUndoableEditListener(this);
                owner.undoRedoStateChangeHandler.stateChanged(null);
            }
        }
    }

}
