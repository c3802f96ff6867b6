/* Stand-in for torn.acl.Editor of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.acl;

import java.awt.Component;

import torn.util.VetoException;

/** Edits the item selected in a selector. */
public interface Editor {
    void startEditing(Object item);

    void stopEditing();

    /** Called before the edited item changes; may save, or refuse the change with a VetoException. */
    void cancelEditing() throws VetoException;

    Component getPane();
}
