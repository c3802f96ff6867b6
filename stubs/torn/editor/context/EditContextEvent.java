/* Stand-in for torn.editor.context.EditContextEvent of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.context;

import java.util.EventObject;

/** An event of an edit context about one item (null for events about all items). */
public class EditContextEvent extends EventObject {
    private final Object item;

    public EditContextEvent(Object source, Object item) {
        super(source);
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
