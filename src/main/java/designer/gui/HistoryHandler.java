/*
 * Connects a selector and an entity container to History: each time the selector reports a
 * selected Entity, that entity's key (not the entity object) is added to the history, and when
 * entities are removed from the watched container their keys are removed from it. Because keys are
 * stored, History's equality checks compare keys, and selecting the key that a back or forward
 * move asked to browse makes that entry current instead of truncating.
 */
package designer.gui;

import java.util.Iterator;

import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.Entity;
import torn.bo.EntityContainer;
import torn.bo.event.EntityContainerAdapter;
import torn.bo.event.EntityContainerEvent;

/*
Records selected entities in the history and removes deleted ones from it.
*/
class HistoryHandler extends EntityContainerAdapter 
    implements ItemSelectionListener
{
    Object lastItem;
    EntityContainer containerListeningTo;
    private final Selector selector;
    private final History history;

    HistoryHandler (Selector selector, History history)
    {
        this.selector = selector;
        this.history  = history;
        lastItem=null;
    }

    public void selectedItemChanged (ItemSelectionEvent e)
    {
        Object selectedItem=selector.getSelectedItem();
        
        if (selectedItem instanceof Entity && selectedItem != lastItem)
        {   
            // The key, not the entity, goes to the history and into lastItem.
            Object id=((Entity)selectedItem).getKey();
            
            history.add(id);
            lastItem=id;
            
            // start listening to the container on first selection
            if (containerListeningTo == null)
            {
                // retrieve object's container
                containerListeningTo=((Entity)selectedItem).getContainer();
                containerListeningTo.addEntityContainerListener(this);
            }
        }
    }

    public void entitiesRemoved (EntityContainerEvent e)
    {
        Entity entity;
        
        // Each removed entity's key is passed to History.remove, which drops every matching entry
        // and adjusts the current position.
        for(Iterator involvedEntities=e.involvedEntities().iterator(); involvedEntities.hasNext(); )
        {
            entity=(Entity)involvedEntities.next();
            
            Object id = entity.getKey();  
            history.remove(id);
        }
    }
}
