package designer.gui;

import designer.editor.BrowseRequestHandler;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.acl.Selector;
import torn.dynamic.MethodInvocation;
import torn.gui.EventDispatchers;
import torn.gui.GenericAction;
import torn.util.ListenerList;
import torn.util.Property;
import torn.util.ResourceManager;

public class History
{
    // History - This class handles history of interesting objects. Every
    // enlisted object becomes a current item. You can move backward and
    // forward through the recorded items.
    //
    // After adding an item to the list, everything after the current
    // position gets wiped away and before adding the new item the
    // maxItems limit is checked.
    // MaxItems must be greater than zero.
    private final BrowseRequestHandler  browseRequestHandler;    
    private final ArrayList             items = new ArrayList ();
    private       int                   maxItems;    
    private       int                   currentItem;
    private       int                   requestedItem;
    
    private ListenerList listenerList;
                        
    public History (BrowseRequestHandler browseRequestHandler)
    {
        this(browseRequestHandler, 20);
    }

    public History (BrowseRequestHandler browseRequestHandler, int maxItems)
    {
        this.currentItem =-1;
        this.requestedItem =-1;
        this.listenerList=new ListenerList();
        this.browseRequestHandler   = browseRequestHandler;
        this.maxItems			    = maxItems;	
    }

    /*
        Specify maximum amount of items recorded in history.
    */
    public void setMaxItems (int maxItems)
    {
        this.maxItems = maxItems;
    }
    
    /*
        Return current max items value.
    */
    public int getMaxItems ()
    {
        return maxItems;
    }
    
    /*
        Add a new item to the history and make it current.
        Items after the current position are discarded, unless
        the item is the one requested by a backward or forward move.
        Parameters: item that will be added to the list of
        interesting items.
    */
    public void add (Object item)
    {
        // A null item throws here; an item equal to the current one is ignored, so re-browsing the
        // current object neither truncates forward items nor notifies listeners.
        if (item.equals(current()) == true)
        {
            return;
        }
    
        // The else branch covers a browse that came from moveBackward or moveForward: when the
        // item equals the requested one, only the pointer moves and the forward items are kept.
        if (requestedItem == -1 || items.get(requestedItem).equals(item) == false)
        {
            // discard everything after the current position
            for (int index=items.size()-1; index > currentItem; index--)
            {
                items.remove(index);    
            }
            
            // With maxItems at zero or below, this drops the only item left after truncation, or
            // fails on an empty list, so the history cannot grow.
            if (items.size() >= maxItems)
            {
                // drop the oldest item
                items.remove(0);
            }
            
            items.add(item);
            // A move whose browse landed elsewhere is dropped, so its index goes stale no more.
            requestedItem = -1;
            // Example: with maxItems 20, a full list and the pointer at the end, the oldest entry
            // goes and the new one lands at index 19.
            currentItem = items.size()-1;
            fireStateChanged();
        }
        else
        {
            currentItem = requestedItem;
            requestedItem = -1;
            fireStateChanged();
        }
    }
    
    /*
        Remove all history items and notify listeners. Notifying
        listeners is done only when there was at least one item
        on the list.
    */
    public void clear()
    {
        // An empty history stays silent, so listeners hear nothing for a no-op clear.
        if (items.size() > 0)
        {        
            items.clear();
            currentItem=-1;
            requestedItem=-1;
            fireStateChanged();
        }
    }
    
    /*
        Remove matching items from the history. It handles current
        item pointer and notifies listeners.
        It removes all items that match the given one.
    */
    public void remove (Object item)
    {
        boolean changed=false;

        // Walking from the end keeps lower indices stable while elements are removed.
        for (int index=items.size()-1; index >= 0; index--)
        {
            if (items.get(index).equals(item) == true)
            {
                // Removing at or before the pointer shifts the current item down one place.
                // Removing the current item itself makes the previous one current, or -1 when it
                // was the first.
                if (index <= currentItem)
                {
                    currentItem--;
                }
                items.remove(index);
                changed = true;
            }
        }

        if (changed == true)
        {
            // A pending move may point at a shifted or removed index.
            requestedItem = -1;
            fireStateChanged();
        }
    }
    
    // can move back means that there is at least one item
    // before the current one.
    public boolean canMoveBackward ()
    {
        // Index 0 is the oldest item, so index 0 or an empty history (-1) gives false.
        return (currentItem > 0);      
    }
    
    // can move forward means that there is at least one item
    // after the current one.
    public boolean canMoveForward ()
    {
        return (currentItem+1 < items.size());
    }
    
    // requests browsing of the previous item; it becomes current
    // once it is added back to the history.
    public void moveBackward ()
    {
        if (canMoveBackward() == false)
        {
            throw new IllegalStateException();
        }
        
        // The pointer is not moved yet; add() moves it when the browse handler reports the item
        // back.
        requestedItem = currentItem - 1;
        browseRequestHandler.browse("object", items.get(requestedItem));
    }
    
    // requests browsing of the next item; it becomes current
    // once it is added back to the history.
    public void moveForward ()
    {
        if (canMoveForward() == false)
        {
            throw new IllegalStateException();
        }
        
        requestedItem = currentItem+1;
        browseRequestHandler.browse("object", items.get(requestedItem));
    }
    
    /*
        If there is no current item in history we are
        returning null as a current item.
    */
    public Object current()
    {
        // -1 marks an empty history, including after clear().
        return (currentItem == -1 ? null : items.get(currentItem));
    }

   
    /*
        Add a listener notified about every history change.
    */
    public void addChangeListener (ChangeListener listener)
    {
        listenerList.add (listener, ChangeListener.class);
    }

    /*
        Removes a listener from this history.
    */
    public void removeChangeListener (ChangeListener listener)
    {
        listenerList.remove (listener, ChangeListener.class); 
    }
        
    /*
        Alert all of the interested listeners about history changes.
    */
    private void fireStateChanged ()
    {
        listenerList.dispatchEvent (EventDispatchers.changeEventDispatcher,
                ChangeListener.class,
                new ChangeEvent (this));   
    }

    /**
     * The returned actions stay enabled or disabled with the history through a listener that is
     * never removed, so each call adds another listener for the life of this history.
     */
    public Action [] createActions ()
    {
        // create actions    
        final Action action_historyBackward=new GenericAction ("Poprzedni",
            new Property("SmallIcon", ResourceManager.getIcon("small/left.gif")),
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK)),
            new Property("SmallIconDisabled", ResourceManager.getIcon("small/left-gray.gif")),  
            new MethodInvocation(this, "moveBackward"));
            
        final Action action_historyForward=new GenericAction ("Następny",
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK)),
            new Property("SmallIcon", ResourceManager.getIcon("small/right.gif")),
            new Property("SmallIconDisabled", ResourceManager.getIcon("small/right-gray.gif")),  
            new MethodInvocation(this, "moveForward"));
            
        // update initial enabled states.
        action_historyBackward.setEnabled(canMoveBackward());
        action_historyForward.setEnabled(canMoveForward());
        
        // Both enabled states are recomputed on every change, since a single add or remove can
        // affect both directions.
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                action_historyBackward.setEnabled(canMoveBackward());
                action_historyForward.setEnabled(canMoveForward());
            }
        });
        
        Action [] actions=new Action[2];
        actions[0]=action_historyBackward;
        actions[1]=action_historyForward;
        return actions;
    }
    
    /**
     * The history records only selections made in the given selector and browses through the given
     * handler.
     */
    public static History createHistory (Selector selector, BrowseRequestHandler browseRequestHandler)
    {
        History history=new History(browseRequestHandler);
        selector.addItemSelectionListener(new HistoryHandler(selector, history));
        return history;
    }
}
