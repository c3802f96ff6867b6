/*
 * Caches SyntaxDocuments by item id, so every editor asking for the same item shares one document.
 * Each cache entry is a Share that holds its document weakly until the item is modified, then
 * strongly, so unsaved edits and undo history stay alive. Edit-context events clear entries: a
 * modified one has its undo history cleared and drops back to a weak hold, and an unmodified one
 * is removed. A change to the CSS highlighting preference rebuilds the tokenizer and applies it to
 * every cached document. The constructor registers both listeners, and dispose removes them.
 */
package designer.editor;

import designer.db.DBContext;
import designer.editor.features.SyntaxHighlightingFeature;
import designer.editor.features.UndoRedoFeature;
import designer.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

/**
 * Provides document manager object.
 */
public class DocumentSharingContext implements Disposable {

  private final DBContext context;
  private final StyleContext styleContext;
  private final EditContext editContext;
  /**
   * Maps item id to Share; entries whose document was garbage-collected are removed lazily during
   * iteration.
   */
  private final HashMap documentCache = new HashMap(53);

  /**
   * Used for every newly created document and replaced whenever the highlighting preference
   * changes.
   */
  private Tokenizer tokenizer;

  /**
   * Returned for a null id; it ignores edits and listener registration.
   */
  private static final Document emptyDocument = new EmptyDocument();
  private static final Preferences featuresEditorPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/features");

  private static final Preferences miscEditorPreferences = 
    Preferences.getGlobalInstance().node("/gui/editor/misc");


  private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener() {

      // The constructor also calls this with a null event to compute the first tokenizer; the
      // event is never read.
      public void preferenceChange(PreferenceChangeEvent e) {
        boolean sh = featuresEditorPreferences.getBoolean("css-syntax-highlighting-enabled", true);
        tokenizer = SyntaxHighlightingFeature.getPalioTokenizer(context.isJPalio(), sh);
        Iterator it = documentCache.values().iterator();
        while (it.hasNext()) {
          Document doc;
          Share share = (Share)it.next();
          if ((doc = share.getDocument()) != null) {
            ((SyntaxDocument) doc).setTokenizer(tokenizer);
          } else {
            // Removing through the iterator drops entries whose document was collected without
            // disturbing the loop.
            it.remove();
          }
        }
      }
    };

  private final EditContextListener editHandler = new EditContextListener() {

    public void allChangesRevoked(EditContextEvent e) {
      clear();
    }

    public void allChangesSaved(EditContextEvent e) {
      // With undo-after-save on (the default), saved documents stay strongly held and keep their
      // undo history.
      if (!undoAfterSaveEnabled()) {
        clear();
      }
    }

    public void allItemsReloaded(EditContextEvent e) {
      clearUnmodified();
    }

    public void changesRevoked(EditContextEvent e) {
      clear(e.getItem());
    }

    public void changesSaved(EditContextEvent e) {
      if (!undoAfterSaveEnabled()) {
        clear(e.getItem());
      }
    }

    public void itemDeleted(EditContextEvent e) {
      clear(e.getItem());
    }

    public void itemReloaded(EditContextEvent e) {
      // A reload only discards documents whose item has no pending modification.
      if (!editContext.isItemModified(e.getItem())) {
        clear(e.getItem());
      }
    }

    public void itemModified(EditContextEvent e) {
      // Pins the document strongly so pending edits survive garbage collection.
      dirty(e.getItem());
    }
  };

  /**
   * Creates DocumentSharingContext instance with given StyleContext.
   * @param styleContext style context to be used with newly created documents
   * @param editContext editContext instance to hook for changes
   */
  public DocumentSharingContext(DBContext context, StyleContext styleContext, EditContext editContext) {
    this.context = context;
    this.styleContext = styleContext;
    this.editContext = editContext;

    tokenizerUpdater.preferenceChange(null);
    featuresEditorPreferences.addPreferenceChangeListener(
      "css-syntax-highlighting-enabled",
      tokenizerUpdater
    );
    editContext.addEditContextListener(editHandler);
  }

  /**
   * Gets shared SyntaxDocument object with specified item's unique identifier.
   * Implementation obtains the SyntaxDocument object for a give item id
   * from the internal cache. If the entry is not found, newly created
   * document gets loaded with content of item's text attribute and returned.
   *
   * @param id unique identifier for item which document is to be retrieved
   * @param text document content to be copied from an item's text attribute
   */
  public Document getSharedDocument(Object id, String text) {
    if (id == null) return emptyDocument;

    Share share = (Share)documentCache.get(id);
    Document document;

    // Builds a new document when there is no entry or the weak reference was cleared, replacing
    // the stale Share. An existing document is returned as it is, even if the text argument
    // differs.
    if (share == null || (document = share.getDocument()) == null) {
      document = new SyntaxDocument(styleContext, tokenizer);
      Utils.setText(document, text);
      documentCache.put(id, new Share(id, document));
    }
    return document;
  }

  private static boolean undoAfterSaveEnabled() {
    return miscEditorPreferences.getBoolean("undo-after-save-enabled", true);
  }

  private void clearUnmodified() {

    Iterator it = documentCache.keySet().iterator();
    while (it.hasNext()) {
      Object id = it.next();
      if (!editContext.isItemModified(id)) {
        Share share = (Share)documentCache.get(id);
        if (share != null) {
          // Share.clear returns false for an unmodified entry, so such entries are removed
          // outright rather than kept.
          if (!share.clear()) {
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Every modified entry drops back to a weak hold with its undo history cleared; every unmodified
   * entry is removed. The next getSharedDocument call for a removed id rebuilds the document from
   * the text it is given.
   */
  private void clear() {
    Iterator it = documentCache.values().iterator();
    while (it.hasNext()) {
      if (!((Share)it.next()).clear()) it.remove();
    }
  }

  private void clear(Object id) {
    Share share = (Share)documentCache.get(id);
    if (share != null) {
      if (!share.clear()) documentCache.remove(id);
    }
  }

  private void dirty(Object id) {
    Share share = (Share)documentCache.get(id);
    if (share != null) {
      // dirty returns false when the weakly held document was already collected, so the dead entry
      // is removed.
      if (!share.dirty()) documentCache.remove(id);
    }
  }

  public void dispose() {
    featuresEditorPreferences.removePreferenceChangeListener(
      "css-syntax-highlighting-enabled",
      tokenizerUpdater
    );
    editContext.removeEditContextListener(editHandler);
  }

  final static class EmptyDocument extends SyntaxDocument {
    public void remove(int offs, int len) {}
    public void insertString(int offs, String str, AttributeSet a) {}
    public void addDocumentListener(DocumentListener dl) {}
    public void removeDocumentListener(DocumentListener dl) {}
  }

  /**
   * ref_document holds a WeakReference while modified is false and the Document itself while
   * modified is true; dirty and clear switch between the two forms.
   */
  static final class Share {

    final Object itemID;
    Object ref_document;
    boolean modified;

    Share(Object id, Document document) {
      itemID = id;
      ref_document = new WeakReference(document);
      modified = false;
    }

    boolean dirty() {
      if (!modified) {
        // The weak reference is replaced by its target; a null here means the document is gone.
        ref_document = ((WeakReference)ref_document).get();
        modified = true;
        return ref_document != null;
      } else {
        return true;
      }
    }

    boolean clear() {
      if (modified) {
        // Undo history is cleared before the document goes back to a weak hold, so a reused
        // document starts without old edits.
        UndoRedoFeature.clear((Document)ref_document);
        ref_document = new WeakReference(ref_document);
        modified = false;
        return true;
      } else {
        return false;
      }
    }

    Document getDocument() {
      // Returns null only when the weak reference has been cleared.
      return modified?
        (Document)ref_document :
        (Document)((WeakReference)ref_document).get();
    }
  }
}
