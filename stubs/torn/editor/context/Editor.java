/* Stand-in for torn.editor.context.Editor of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.editor.context;

import javax.swing.event.ChangeListener;

/** An editor of one item at a time; its listeners hear of every change of what it edits. */
public interface Editor {
    /** The item edited, or null. */
    Object getEditedItem();

    void addContentChangeListener(ChangeListener listener);
}
