/* Stand-in for torn.editor.context.EditContext of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

/**
 * Base of the contexts holding edited content. Items (keys) have contents of several types
 * ("DOCUMENT", "PROPERTIES"), each shown by registered editors. A change an editor reports marks
 * its item modified; the edited content stays with the context (taken from the editor when it
 * turns to another item) until it is saved (storeContent) or revoked. Editors of the same item
 * and type see the content of each other.
 */
public abstract class EditContext {
    private final ListenerList modificationStateListeners = new ListenerList();
    private final ListenerList editContextListeners = new ListenerList();
    private final ArrayList editors = new ArrayList();
    /** modified item -> (content type -> edited content kept while no editor shows it) */
    private final LinkedHashMap modified = new LinkedHashMap();
    /** set while the context itself fills or clears editors, whose change reports then count not */
    private boolean loading;
    private final ChangeListener contentChangeHandler = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            Editor editor = (Editor) e.getSource();
            Object item = editor.getEditedItem();
            if (loading || item == null)
                return;
            boolean wasModified = modified.containsKey(item);
            Map contents = (Map) modified.get(item);
            if (contents == null)
                modified.put(item, contents = new HashMap());
            contents.put(editor.getContentType(), null);
            fireEditContextEvent("itemModified", item);
            if (!wasModified)
                fireModificationStateChanged();
        }
    };

    /** Loads the content of the given type of the item from the storage. */
    protected abstract Object loadContent(Object item, String contentType) throws StorageException;

    /** Stores the edited contents (getEditedContent) of the items. */
    protected abstract void storeContent(Object[] items) throws StorageException;

    public void register(Editor editor) {
        editors.add(editor);
        editor.addContentChangeListener(contentChangeHandler);
    }

    public void unregister(Editor editor) {
        keepContent(editor);
        editor.removeContentChangeListener(contentChangeHandler);
        editors.remove(editor);
    }

    /** Makes the editor show the item: its edited content if it has one, else the stored one. */
    public void setEditedItem(Editor editor, Object item) throws StorageException {
        keepContent(editor);
        Object content = findContent(editor, item);
        load(editor, item, content);
    }

    public void clearEditedItem(Editor editor) {
        keepContent(editor);
        boolean was = loading;
        loading = true;
        try {
            editor.clearContent();
        } finally {
            loading = was;
        }
    }

    /** The edited content of the item (shown by an editor or kept), or null when there is none. */
    public Object getEditedContent(Object item, String contentType) {
        for (int i = 0; i < editors.size(); i++) {
            Editor editor = (Editor) editors.get(i);
            if (item.equals(editor.getEditedItem()) && contentType.equals(editor.getContentType()))
                return editor.getContent();
        }
        Map contents = (Map) modified.get(item);
        return contents == null ? null : contents.get(contentType);
    }

    public boolean isItemModified(Object item) {
        return item != null && modified.containsKey(item);
    }

    public boolean isAnyItemModified() {
        return !modified.isEmpty();
    }

    /** The modified items, in the order they were first modified. */
    public Object[] getModifiedItemList() {
        return modified.keySet().toArray();
    }

    public void saveChanges(Object item) throws StorageException {
        if (!modified.containsKey(item))
            return;
        storeContent(new Object[] {item});
        modified.remove(item);
        fireEditContextEvent("changesSaved", item);
        fireModificationStateChanged();
    }

    public void saveAllChanges() throws StorageException {
        if (modified.isEmpty())
            return;
        storeContent(getModifiedItemList());
        modified.clear();
        fireEditContextEvent("allChangesSaved", null);
        fireModificationStateChanged();
    }

    /** Drops the edits of the item; its editors show the stored content again. */
    public void revokeChanges(Object item, StorageErrorHandler handler) {
        if (!modified.containsKey(item))
            return;
        modified.remove(item);
        fireEditContextEvent("changesRevoked", item);
        reload(item, handler);
        forgetUnshown(new Object[] {item});
        fireModificationStateChanged();
    }

    public void revokeAllChanges(StorageErrorHandler handler) {
        if (modified.isEmpty())
            return;
        Object[] items = getModifiedItemList();
        modified.clear();
        fireEditContextEvent("allChangesRevoked", null);
        reload(null, handler);
        forgetUnshown(items);
        fireModificationStateChanged();
    }

    /** Loads the stored content again into the editors of unmodified items. */
    public void reloadAll(StorageErrorHandler handler) {
        reload(null, handler);
        fireEditContextEvent("allItemsReloaded", null);
    }

    /** The item no longer exists: its edits are dropped and its editors cleared. */
    public void notifyItemDeleted(Object item) {
        boolean wasModified = modified.remove(item) != null;
        Object[] all = editors.toArray();
        for (int i = 0; i < all.length; i++)
            if (item.equals(((Editor) all[i]).getEditedItem()))
                clearEditedItem((Editor) all[i]);
        fireEditContextEvent("itemDeleted", item);
        if (wasModified)
            fireModificationStateChanged();
    }

    public void addEditContextListener(EditContextListener l) {
        editContextListeners.add(l);
    }

    public void removeEditContextListener(EditContextListener l) {
        editContextListeners.remove(l);
    }

    /** Keeps the content of a modified item the editor shows, when no other editor shows it. */
    private void keepContent(Editor editor) {
        Object item = editor.getEditedItem();
        Map contents = item == null ? null : (Map) modified.get(item);
        if (contents == null)
            return;
        for (int i = 0; i < editors.size(); i++) {
            Editor other = (Editor) editors.get(i);
            if (other != editor && item.equals(other.getEditedItem())
                && editor.getContentType().equals(other.getContentType()))
                return;
        }
        contents.put(editor.getContentType(), editor.getContent());
    }

    /** Tells the listeners that the items no editor shows are back to their stored content. */
    private void forgetUnshown(Object[] items) {
        for (int i = 0; i < items.length; i++) {
            boolean shown = false;
            for (int j = 0; j < editors.size(); j++)
                shown |= items[i].equals(((Editor) editors.get(j)).getEditedItem());
            if (!shown)
                fireEditContextEvent("itemReloaded", items[i]);
        }
    }

    private Object findContent(Editor editor, Object item) throws StorageException {
        Object content = getEditedContent(item, editor.getContentType());
        return content != null ? content : loadContent(item, editor.getContentType());
    }

    private void load(Editor editor, Object item, Object content) {
        boolean was = loading;
        loading = true;
        try {
            editor.setContent(item, content);
        } finally {
            loading = was;
        }
    }

    /** Reloads the editors of the item (null: of every unmodified item) from the storage. */
    private void reload(Object item, StorageErrorHandler handler) {
        Object[] all = editors.toArray();
        for (int i = 0; i < all.length; i++) {
            Editor editor = (Editor) all[i];
            Object shown = editor.getEditedItem();
            if (shown == null || (item != null ? !item.equals(shown) : modified.containsKey(shown)))
                continue;
            try {
                load(editor, shown, loadContent(shown, editor.getContentType()));
            } catch (StorageException ex) {
                handler.handleStorageError(shown, editor.getContentType(), ex);
            }
        }
    }

    private void fireModificationStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator i = modificationStateListeners.iterator(); i.hasNext();)
            ((ChangeListener) i.next()).stateChanged(event);
    }

    private void fireEditContextEvent(String kind, Object item) {
        EditContextEvent event = new EditContextEvent(this, item);
        for (Iterator i = editContextListeners.iterator(); i.hasNext();) {
            EditContextListener l = (EditContextListener) i.next();
            switch (kind) {
                case "itemModified": l.itemModified(event); break;
                case "changesSaved": l.changesSaved(event); break;
                case "allChangesSaved": l.allChangesSaved(event); break;
                case "changesRevoked": l.changesRevoked(event); break;
                case "allChangesRevoked": l.allChangesRevoked(event); break;
                case "allItemsReloaded": l.allItemsReloaded(event); break;
                case "itemDeleted": l.itemDeleted(event); break;
                default: l.itemReloaded(event);
            }
        }
    }

    public void addModificationStateListener(ChangeListener l) {
        modificationStateListeners.add(l);
    }

    public void removeModificationStateListener(ChangeListener l) {
        modificationStateListeners.remove(l);
    }
}
