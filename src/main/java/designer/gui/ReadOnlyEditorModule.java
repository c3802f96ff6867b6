package designer.gui;

import javax.swing.event.ChangeListener;

public abstract class ReadOnlyEditorModule 
    implements EditorModule
{
    /**
        Name of the editor module.
    */
    private final String name;

    /**
     * Subclasses only display content; the no-op methods below satisfy EditorModule.
     */
    public ReadOnlyEditorModule (String name)
    {
        this.name=name;
    }

    /**
        Gets name of the editor.
    */
    public String getName ()
    {
        return name;
    }

    /**
        Content never changes, so listeners are not registered.
    */
    public void addContentChangeListener (ChangeListener listener)
    {
    }

    /**
        Content never changes, so there is nothing to remove.
    */
    public void removeContentChangeListener (ChangeListener listener)
    {
    }

    /**
        There is no use for this. We perform no changes to the entity.
    */
    public void validate (Object entity)
    {
    }

    /**
        There is no use for this. We perform no changes to the entity.
    */
    public void save (Object entity)
    {
    }
}
