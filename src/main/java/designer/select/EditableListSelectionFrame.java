package designer.select;

import designer.db.DBContext;
import designer.gui.GenericComponents;
import designer.util.ActionFactory;
import designer.util.Messages;
import designer.util.Names;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;

import torn.acl.DefaultListSelector;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.tools.ConditionGenerator;
import torn.util.VetoException;

/**
 * Okno wyboru elementu z listy, w którym można też dodawać i poprawiać elementy. Podklasy
 * zbierają dane nowego lub poprawianego elementu; okno zatwierdza zmiany w bazie.
 */
public abstract class EditableListSelectionFrame extends SelectionFrame {

    /**
     * Given to subclasses to build and change entities. Changes are committed only by store().
     */
    protected final DBContext context;
    private final DefaultListSelector selector;

    public EditableListSelectionFrame(DBContext context, Object type) {
        super("Wybierz: " + Names.getItemName(type, Names.SINGLE));
        this.context = context;
        // Lists every entity of the type, unfiltered.
        selector = GenericComponents.createDefaultListSelectorBase(context, type,
            context.container(type).createFilteredPerspective(ConditionGenerator.ALWAYS_TRUE, true), false);

        Action add = new AbstractAction("Dodaj") {
            public void actionPerformed(ActionEvent e) {
                // A null item means a new element is created.
                store(null);
            }
        };
        Action edit = new AbstractAction("Edytuj") {
            public void actionPerformed(ActionEvent e) {
                store((Entity) selector.getSelectedItem());
            }
        };
        // Edit is usable only while an item is selected.
        ActionFactory.enableWhenItemSelected(selector, edit);
        // Add and Edit come before OK and Cancel in the button bar.
        setupSelector(selector, new JScrollPane(selector.getPane()), selector.getPane(), new Object[] {add, edit});
    }

    /**
     * Zbiera dane nowego elementu i tworzy go (bez zatwierdzania); null, gdy użytkownik zrezygnował.
     */
    protected abstract Entity createNewItem() throws DBException;

    /**
     * Zbiera nowe dane elementu i zmienia go (bez zatwierdzania); null, gdy użytkownik zrezygnował.
     */
    protected abstract Entity editItem(Entity entity) throws DBException;

    /** Tworzy (item null) lub poprawia element, zatwierdza zmiany i zaznacza element. */
    private void store(Entity item) {
        try {
            // A null result means the user gave up. Nothing is committed or rolled back then.
            Entity result = item == null ? createNewItem() : editItem(item);
            if (result == null)
                return;
            // Commit comes first, then the stored item is selected in the list.
            context.commitChanges();
            selector.setSelectedItem(result);
        } catch (DBException e) {
            // Rollback drops the uncommitted changes of the create or edit before the error is
            // shown.
            context.rollbackChanges();
            Messages.showErrorMessage(this, e);
        } catch (VetoException e) {
            // zaznaczenie pozostaje bez zmian
        }
    }
}
