/* Stand-in for torn.editor.context.Editor of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.context;

import javax.swing.event.ChangeListener;

/**
 * An editor of one content type of one item at a time, for an EditContext; its listeners hear of
 * every change of what it edits.
 */
public interface Editor {
    /** The item edited, or null. */
    Object getEditedItem();

    void addContentChangeListener(ChangeListener listener);

    void removeContentChangeListener(ChangeListener listener);

    /** The kind of content edited, e.g. "DOCUMENT"; given to EditContext.loadContent. */
    String getContentType();

    /** The edited content of the current item. */
    Object getContent();

    /** Shows the content of the item (content may be null). */
    void setContent(Object item, Object content);

    /** Shows nothing; getEditedItem gives null afterwards. */
    void clearContent();
}
