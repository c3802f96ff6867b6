/*
 * Lets the user list, create and edit PRIVS entries in a selector/editor pane, where the editor
 * pairs the privilege form with a list of pages. Selecting a privilege sets a filter on the PAGES
 * perspective requiring that the page's PRIVS contain that privilege's key. The page list is built
 * on a sorted model of that perspective. The constructor order matters: the selector must exist
 * before createPriviledgeEditor attaches its listener, and the page list must exist before the
 * editor panel adds it.
 */
package designer.modules;

import designer.db.DBContext;
import designer.gui.Borders;
import designer.gui.DesignerList;
import designer.gui.GenericComponents;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.Messages;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import torn.acl.Editor;
import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.Condition;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;

/**
 * Moduł zarządzający przywilejami.
 */
public class PriviledgesManager extends Module {
    
    private final Selector privSelector; // zawiera przywileje
    private final Editor privEditor; // edytor przywilejów
    private final Perspective allowedPages; // dostępne (aktualnemie dozwolone) strony
    private final JList pages; // lista dostępnych stron
    
    public PriviledgesManager(DBContext context) {
        super(context, "PRIVILEDGES_MANAGER", "Przywileje");
        privSelector = createPriviledgeSelector();
        allowedPages = context.container("PAGES").createFilteredPerspective(null, true);
        pages = new DesignerList(context.sortedListModel(allowedPages));
        privEditor = createPriviledgeEditor();
    }
    
    public Container createContentPane() {
        return GenericComponents.createSelectorEditorPane(privSelector, privEditor, 0.4F);
    }
    
    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar(context);
    }
    
    private Selector createPriviledgeSelector() {
        // The form factory calls createPriviledgeForm by its name with FALSE, so the creation form
        // has no ID field; renaming the method means changing this string.
        Factory createPriviledgeFrameFactory = Dynamic.factory(
            new MethodInvocation(this, "createPriviledgeForm"),
            new Object[] {Boolean.FALSE});
        return GenericComponents.createDefaultListSelector(
            context,
            "PRIVS",
            null,
            createPriviledgeFrameFactory,
            true);
    }
    
    private Editor createPriviledgeEditor() {
        JPanel panel = GUIUtils.createVerticalPanel();
        panel.add(GUIUtils.centerHorizontally(new JLabel("Dostępne strony")));
        panel.add(new JScrollPane(pages));
        panel.setBorder(Borders.empty4Pixels);
        privSelector.addItemSelectionListener(new ItemSelectionListener() {
            public void selectedItemChanged(ItemSelectionEvent event) {
                Object value = event.getNewItem();
                // A selected item that is not an Entity, such as null when nothing is selected,
                // sets the filter to null.
                Condition condition = (value instanceof Entity) ?
                    context.condgen("PAGES").containsKey("PRIVS", ((Entity)value).getKey()) : null;
                allowedPages.setProperty(Perspective.FILTER, condition);
            }
        });
        // The editor form is built with true, so it shows the ID field read-only above the name
        // and description.
        return GenericComponents.createDefaultEntityEditor( 
            context, privSelector, 
            GenericComponents.createFormEditorModule(
                "Właściwości", 
                context, 
                createPriviledgeForm(true),
                panel));
    }
    
    /** Dodaje nową stronę do dozwolonych przywileju wybranego aktualnie w selektorze. */
    private void addAccessiblePage(Entity page) {
        // With no privilege selected nothing happens. Otherwise the page joins the privilege's
        // PAGES collection and is committed, or the change is rolled back and the error shown.
        Entity privilege = (Entity)privSelector.getSelectedItem(); // znalezienie wybranego przywileju
        if(privilege == null) return;
        try {
            privilege.getCollection("PAGES").add(page);
            context.commitChanges();
        }
        catch(DBException ex) {
            context.rollbackChanges();
            Messages.showErrorMessage(getFrame(), ex);
        }
    }
    
    public Form createPriviledgeForm(boolean editPriviledge) {
        StandardForm form = new StandardForm();
        form.addBevelSeparator();
        // ID appears only when editing an existing privilege, never when creating one.
        if(editPriviledge) form.addStringField("ID", "ID", StandardForm.READ_ONLY);
        form.addStringField("NAME", "Nazwa");
        form.addTextAreaField("DESCRIPTION", "Opis", 6, 1168);
        form.addBevelSeparator();
        // Name is capped at 100 characters and description at 1000.
        form.addFieldValidator("NAME", FieldValidators.maxChars(100));
        form.addFieldValidator("DESCRIPTION", FieldValidators.maxChars(1000));
        return form;
    }
    
}
