/*
 * Builds the page management module as a cascade: a page-type tree filters a page table, and an
 * editor is bound to the selected page. The selector passes the chosen page entity to the editor.
 * In JPalio contexts this is a tabbed editor for properties and access. Otherwise the tabs also
 * get a read-only parameter view, and a lower pane holds an editable grid of the page's PARAMS
 * collection. The grid's add, delete and save commands run through CreateParameterFrame,
 * DeleteParameterAction and SaveParameterAction, and each of them commits the shared context and
 * rolls it back on DBException. The isJPalio flag chooses the perspectives, form fields and
 * default values throughout.
 */
package designer.modules;

import designer.db.DBContext;
import designer.gui.Borders;
import designer.gui.DesignerTable;
import designer.gui.EditorModule;
import designer.gui.GenericComponents;
import designer.gui.ReadOnlyEditorModule;
import designer.gui.StandardFormFrame;
import designer.main.CommonActions;
import designer.main.Module;
import designer.util.DataTransfer;
import designer.util.Messages;
import designer.util.Navigable;
import designer.util.Shared;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.acl.Editor;
import torn.acl.Selector;
import torn.bo.ColumnMapping;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.gui.CollectionSlotTableModel;
import torn.bo.meta.SlotType;
import torn.bo.tools.AccessorGenerator;
import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.BufferTableModel;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * Implements Navigable so that showItem can select a given page entity in the page list.
 */
public class PageManager extends Module implements Navigable
{
    //
    // Component initialization
    //
    
    private final Selector pageTypeSelector;
    private final Selector pageSelector;
    private final Editor   pageEditor;
    
    public PageManager(DBContext context)
    {
        super(context, "PAGE_MANAGER", "Strony");
        
        // The order is required: the page selector cascades from pageTypeSelector, and the
        // attributes editor is tied to pageSelector, so each one must exist before the next is
        // built.
        pageTypeSelector = createPageTypeSelector();
        pageSelector = createPageSelector();
        pageEditor = createPageEditor();
    }
    
    public Container createContentPane()
    {
        return GenericComponents.createSelectorEditorPane(pageSelector, pageEditor, 0.4f);
    }
    
    public JMenuBar createMenuBar()
    {
        return CommonActions.createMenuBar(context);
    }

    private Selector createPageTypeSelector()
    {
        String caption = "Wszystkie typy stron";
        // The same perspective name feeds the TYPE choice field in createPropertiesForm, so the
        // tree and the form offer the same set of types.
        String typeTreePerspective = context.isJPalio() ? "TREE_TYPES" : "PAGE_TYPES";
                
        return GenericComponents.createDefaultTypeTreeSelector(
            context, typeTreePerspective, caption, false);
    }
    
    private Selector createPageSelector()
    {
        // This one filtered perspective over PAGES is shared by the detail table and the cascade
        // handler.
        Perspective pagePerspective = context.container("PAGES").createFilteredPerspective(null, true);
        // createPage is looked up by name through reflection. Renaming it or changing its public
        // no-argument signature breaks the table's add command without any compile error.
        MethodInvocation pageAdd = new MethodInvocation(this, "createPage");

        Selector pageSelector = 
            GenericComponents.createDefaultTableDetailSelector(
                context, "PAGES", pagePerspective, pageTypeSelector, null, pageAdd);

        return GenericComponents.createVerticallySplitCascadeSelector(
            pageTypeSelector, pageSelector,
            GenericComponents.genericSelectorCascadeHandler(context,
                "PAGES", pagePerspective, disposables));
    }

    private Editor createAttributesEditor()
    {
        EditorModule[] editorModules = new EditorModule[]
        {
            GenericComponents.createFormEditorModule("Właściwości", context, createPropertiesForm()),
            GenericComponents.createFormEditorModule("Dostęp", context, createAccessForm()),
        };
        
        // Outside JPalio a third, read-only tab is added. The array is rebuilt because Java arrays
        // cannot grow.
        if (!context.isJPalio())
        {
            editorModules = new EditorModule[]
            {
                editorModules [0],
                editorModules [1],
                createParameterViewEditorModule(),
            };
        }
        
        return GenericComponents.createDefaultTabbedEntityEditor(context, pageSelector, editorModules);
    }
    
    
    //
    // Non-JPalio only: page parameters grid editor
    //
    
    private Editor createPageParametersEditor()
    {
        // Builds the editable grid of a page's parameters. The collection model lists the edited
        // page's PARAMS slot, a BufferTableModel holds cell edits until SaveParameterAction writes
        // them, and the table displays the buffer.
        AccessorGenerator accgen = context.accgen("PAGE_PARAMS");

        // The column order must match parameterAttributes, because update maps a column index to
        // an attribute name by position. For example, an edit in column 2 (Wiersz) is written to
        // ROW_ID.
        final CollectionSlotTableModel pageParameters = 
            new CollectionSlotTableModel(
        
                new ColumnMapping [] 
                {
                    new ColumnMapping ("Nazwa", accgen.createAccessor("NAME"), true),
                    new ColumnMapping ("Wartość", accgen.createAccessor("VALUE"), true),
                    new ColumnMapping ("Wiersz", accgen.createAccessor("ROW_ID"), true),
                    new ColumnMapping ("Źródło", accgen.createAccessor("SOURCE"), true),
                });

        BufferTableModel bufferModel = new BufferTableModel(pageParameters);
        final JTable pageParametersTable = new DesignerTable(bufferModel, false, false);
        // Column 3 is the SOURCE reference. Its popup editor offers SOURCES entities, and update
        // copies the key of the chosen entity into the reference.
        pageParametersTable.getColumnModel().getColumn(3).
            setCellEditor(Shared.createPopupCellEditor(context, "SOURCES"));
        
        // Dynamic.factory builds a CreateParameterFrame by reflection from {this,
        // pageParametersTable}, which must match its (PageManager, Component) constructor. The
        // table is the component the dialog centres on.
        GenericAction createNewParameter = new GenericAction("Dodaj",
            new Property("ShortDescription", "Dodaj nowy parametr"), 
            new Property("SmallIcon", ResourceManager.getIcon("small/new.gif")),
            WindowPopupManager.invocation_createSingleWindow(
                Dynamic.factory(
                    CreateParameterFrame.class,
                    new Object [] { this, pageParametersTable })));

        final DeleteParameterAction deleteParameter = new DeleteParameterAction(this, "Usuń",
            new Property("ShortDescription", "Usuń parametr"),
            new Property("SmallIcon", ResourceManager.getIcon("small/delete.gif")),
            pageParametersTable, 
            pageParameters);
        
        final Action saveEditAction = new SaveParameterAction(this, "Zapisz",
            new Property("ShortDescription", "Zapisz wyedytowane wartośći"), 
            new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")), 
            pageParametersTable, 
            pageParameters,
            bufferModel);
        
        // Delete is enabled only while a row is selected, while every change to the buffer enables
        // Save again.
        Utils.enableWhenSomethingSelected(pageParametersTable.getSelectionModel(), deleteParameter);
        bufferModel.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                saveEditAction.setEnabled(true);
            }
        });
        // Save also starts enabled, so it can be clicked before any edit; after a successful save
        // it disables itself.
        saveEditAction.setEnabled(true);
        
        final JPanel pane = GUIUtils.createVerticalPanel();
        pane.add(GUIUtils.centerHorizontally(new JLabel("Parametry strony")));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(new JScrollPane(pageParametersTable));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(createButtonBar(new Action [] { createNewParameter, deleteParameter, saveEditAction }));
        pane.add(Utils.createRigidVerticalStrut(2));
            
        return new Editor()
        {
            public Component getPane()
            {
                return pane;
            }
            
            public void cancelEditing()
            {
            }
            
            public void stopEditing()
            {
                // Ending an edit empties the grid so it no longer shows the previous page's
                // parameters.
                pageParameters.setEmptyCollection();
            }
            
            public void startEditing(Object object)
            {
                // The rows come from the PARAMS collection slot of the page entity being edited.
                pageParameters.setCollection((Entity) object, "PARAMS");
            }
        };
    }
    
    private Component createButtonBar(Object [] actions)
    {
        ButtonPane bottomButtons = 
            GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 0, true, null, actions);
        // Equal sizing keeps the add, delete and save buttons the same size in the horizontal bar.
        bottomButtons.setAllButtonsHaveEqualSize(true);
        return bottomButtons;
    }
    
    /**
     * Copies one buffered cell edit into the matching PAGE_PARAMS attribute, and does nothing when
     * the modified value is null. The column chooses the attribute name, and that attribute's slot
     * type chooses how it is written: a FIELD takes the value as it is, a REFERENCE takes the key
     * of the Entity in the cell, and any other slot type is ignored. It is static and
     * package-private so that SaveParameterAction can call it for each cell.
     */
    static void update(Entity pageParam, BufferTableModel bufferModel, int row, int column)
    {
        Object cellValue = bufferModel.getCellModifiedValue(row, column);
        if (cellValue != null)
        {
            // The column must be 0 to 3, since parameterAttributes holds four names.
            String attrName = parameterAttributes[column];
            int attrIndex =  pageParam.getSlotIndex(attrName);
            SlotType attrType = pageParam.getMetaData().getSlotType(attrIndex);
            
            if (attrType == SlotType.FIELD)
            {
                pageParam.setField(attrIndex, cellValue);
            }
            else if (attrType == SlotType.REFERENCE)
            {
                // Only the key is copied into the existing reference, so the cell value must be an
                // Entity, as the SOURCES popup editor provides.
                pageParam.getRef(attrIndex).setKey(
                    ((Entity) cellValue).getKey());
            }
        }
    }
    
    /**
     * Shared by update and by the column mappings in createPageParametersEditor; the two lists
     * must change together.
     */
    private static final String [] parameterAttributes = new String [] { "NAME", "VALUE", "ROW_ID", "SOURCE" };
    
    
    //
    // Page Creator
    //

    public Object createPage()
    {
        // Called through the page table's add command. With no page type selected it creates
        // nothing and returns null.
        Entity selectedPageType = (Entity) pageTypeSelector.getSelectedItem();
        if (selectedPageType != null)
        {
            try
            {
                Entity newPage = context.container("PAGES").create();
                
                // The two schemas have different flag columns, so each branch sets the defaults
                // for its own PAGES flags. For JPalio these are protected, no-refresh and binary
                // all off; otherwise the page is public and both no-refresh orders are off.
                if (context.isJPalio())
                {
                    newPage.getRef("TYPE").set(selectedPageType);
                    newPage.setField("NAME", "Nowa strona");
                    newPage.setField("IS_PROTECTED", Boolean.FALSE);
                    newPage.setField("IS_NO_REFRESH", Boolean.FALSE);
                    newPage.setField("IS_BINARY", Boolean.FALSE);
                }
                else
                {
                    newPage.getRef("TYPE").set(selectedPageType);
                    newPage.setField("NAME", "Nowa strona");
                    newPage.setField("IS_PUBLIC", Boolean.TRUE);
                    newPage.setField("GET_NO_REFRESH_ORDER", Boolean.FALSE);
                    newPage.setField("PUT_NO_REFRESH_ORDER", Boolean.FALSE);
                }
                
                // The commit happens immediately, so the new page is stored before it is selected
                // or returned.
                context.commitChanges();
                
                try
                {
                    // Reselecting the new page's type makes the cascade show the list that
                    // contains the page. A veto is ignored because the page has already been
                    // saved.
                    pageTypeSelector.setSelectedItem(newPage.getRef("TYPE").get());
                }
                catch (VetoException e)
                {
                    // ignore
                }
                return newPage;
            }
            catch (DBException e)
            {
                // The rollback discards the new page and anything else pending, and the method
                // then falls through to return null.
                context.rollbackChanges();
                Messages.showErrorMessage(getFrame(), e);
            }
        }
        return null;
    }
    
    
    //
    // Editors
    //

    private Form createPropertiesForm()
    {
        Form pageForm = null;
        
        // Both branches build the same layout. They differ in the columns each schema has and in
        // the perspective that feeds the TYPE choice.
        if (context.isJPalio())
        {
            StandardForm form = new StandardForm();
            
            form.addBevelSeparator();
            form.addStringField("NAME", "Nazwa", 2);
            Shared.addChoiceField(context, form, "MIME_TYPE", "Typ MIME", "MIME_TYPES", false);
            Shared.addChoiceField(context, form, "HEADER", "Nagłówek (Obiekt)", "OBJECTS", false);
            Shared.addChoiceField(context, form, "BODY", "Treść (Obiekt)", "OBJECTS", false);
            form.addYesNoField("IS_PROTECTED", "Strona chroniona");
            form.addYesNoField("IS_NO_REFRESH", "Bez odświeżania");
            form.addYesNoField("IS_BINARY", "Strona binarna");
            
            form.addBevelSeparator();
            Shared.addChoiceField(context, form, "TYPE", "Typ strony", "TREE_TYPES", true);
            form.addBevelSeparator();

            // The validators stack: NAME must be present and at most 100 characters long, and TYPE
            // must be chosen.
            form.addFieldValidator("NAME", FieldValidators.notNull());
            form.addFieldValidator("NAME", FieldValidators.maxChars(100));
            form.addFieldValidator("TYPE", FieldValidators.notNull());
            
            pageForm = form;
        }
        else
        {
            StandardForm form = new StandardForm();
            
            form.addBevelSeparator();
            form.addStringField("NAME", "Nazwa", 2);
            Shared.addChoiceField(context, form, "TITLE", "Title", "OBJECTS", false);
            Shared.addChoiceField(context, form, "HEAD", "Head", "OBJECTS", false);
            Shared.addChoiceField(context, form, "BODY", "Body", "OBJECTS", false);
            form.addStringField("TARGET", "Cel");
            form.addYesNoField("IS_PUBLIC", "Publiczna");
            form.addYesNoField("GET_NO_REFRESH_ORDER", "GET_NO_REFRESH_ORDER");
            form.addYesNoField("PUT_NO_REFRESH_ORDER", "PUT_NO_REFRESH_ORDER");
            
            form.addBevelSeparator();
            Shared.addChoiceField(context, form, "TYPE", "Typ strony", "PAGE_TYPES", true);
            form.addBevelSeparator();

            form.addFieldValidator("NAME", FieldValidators.notNull());
            form.addFieldValidator("NAME", FieldValidators.maxChars(100));
            // TARGET has no notNull validator, only a 15-character limit.
            form.addFieldValidator("TARGET", FieldValidators.maxChars(15));
            form.addFieldValidator("TYPE", FieldValidators.notNull());

            pageForm = form;
        }
        
        return pageForm;
    }
    
    private Form createAccessForm()
    {
        StandardForm ownAccessForm = new StandardForm();
        
        ownAccessForm.addBevelSeparator();

        // JPalio pages are restricted by privileges and other pages by roles; each field is a
        // multiple choice over the context's list model of the same name.
        if (context.isJPalio())
        {
            ownAccessForm.addMultipleChoiceField("PRIVS",
                "Dostępna przez przywileje", context.choiceListModel("PRIVS"), 4, 0);
        }
        else
        {
            ownAccessForm.addMultipleChoiceField("ROLES",
                "Dostępna dla ról", context.choiceListModel("ROLES"), 4, 0);
        }

        ownAccessForm.addBevelSeparator();

        return ownAccessForm;
    }
    
    private EditorModule createParameterViewEditorModule()
    {
        // This is null for JPalio, but the method is only called from the non-JPalio branch of
        // createAttributesEditor, so the createTableModel call below always has a perspective.
        final Perspective paramsPerspective = context.isJPalio() ? null :
            context.container("PARAMS").createFilteredPerspective(null, true);
        AccessorGenerator accgen = context.accgen("PARAMS");

        ColumnMapping cmapping [] = new ColumnMapping []  
        {
            new ColumnMapping ("Numer", accgen.createAccessor("PARAM_NR"), true),
            new ColumnMapping ("ROW_ID", accgen.createAccessor("ROW_ID"), true),
            new ColumnMapping ("Obiekt", accgen.createAccessor("OBJECT"), true),
            new ColumnMapping ("Źródło", accgen.createAccessor("SOURCE"), true),
        };
        
        // The table model comes from the perspective, so changing the perspective's filter changes
        // the rows shown.
        JTable paramsTable = new DesignerTable(paramsPerspective.createTableModel(cmapping), true, true);

        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(new JScrollPane(paramsTable));
        pane.setBorder(Borders.empty2Pixels);
        
        return new ReadOnlyEditorModule("Parametry")
        {
            public Component getPane()
            {
                return pane;
            }
            
            public void clearContent()
            {
                paramsPerspective.setProperty(Perspective.FILTER, null);
            }
            
            public void setContent(Object object)
            {
                // Shows only the PARAMS rows whose PAGE equals the key of the page being viewed.
                paramsPerspective.setProperty(Perspective.FILTER,
                    PageManager.this.context.condgen("PARAMS").isEqual("PAGE", ((Entity) object).getKey()));
            }
        };
    }

    private Editor createPageEditor()
    {
        Editor pageEditor = null;
        
        // JPalio pages get only the tabbed attributes editor. Other pages place it above the
        // parameter grid in a vertical split and forward editor calls to both.
        if (context.isJPalio())
        {
            pageEditor = createAttributesEditor();
        }
        else
        {
            final Editor attributesEditor = createAttributesEditor();
            final Editor parametersEditor = createPageParametersEditor();

            final JSplitPane pane = Utils.createVerticalSplit(attributesEditor.getPane(), parametersEditor.getPane(), 0.75f);
            pane.setBorder(Borders.empty);
                
            pageEditor = new Editor()
            {
                public Component getPane()
                {
                    return pane;
                }
                
                // Only the attributes editor can veto a cancel, because the grid's cancelEditing
                // does nothing.
                public void cancelEditing() throws VetoException
                {
                    attributesEditor.cancelEditing();
                }
                
                public void stopEditing()
                {
                    attributesEditor.stopEditing();
                    parametersEditor.stopEditing();
                }
                
                public void startEditing(Object object)
                {
                    // Both child editors are started and stopped together, so the grid always
                    // shows the same page as the tabs.
                    attributesEditor.startEditing(object);
                    parametersEditor.startEditing(object);
                }
            };
        }

        return pageEditor;
    }
    
    public void showItem(Object key)
    {
        // Keys that are not Entity objects are ignored, and a veto from the selector is swallowed.
        if (key instanceof Entity)
        {
            try
            {
                pageSelector.setSelectedItem(key);
            }
            catch (VetoException e)
            {
                // ignore
            }
        }
    }

    /**
     * Form frame that creates a new PAGE_PARAMS entity
     * for the page selected in the page selector.
     */
    public static class CreateParameterFrame extends StandardFormFrame
    {
        /********************************************************/
        /*      Internal Aggregation                            */
        /********************************************************/

        private final PageManager pageManager;
        
        /********************************************************/
        /*      Constructor                                     */
        /********************************************************/
        
        public CreateParameterFrame(PageManager pageManager, Component centerComponent)
        {
            super("Dodaj parametr", 75);
        
            this.pageManager = pageManager;
            // The dialog is modal and parented to the manager's frame. It is built and packed
            // before centring, so it is placed according to its final size.
            setModal(true);
            setParentFrame(pageManager.getFrame());
            setupFrame();
            pack();
            GUIUtils.centerOn(this, centerComponent);
        }
        
        /********************************************************/
        /*      Component Initialization                        */
        /********************************************************/
        
        protected Form createForm()
        {
            StandardForm form = new StandardForm();
            
            form.addStringField("NAME", "Nazwa", 2);
            form.addStringField("VALUE", "Wartość", 8);
            form.addFieldValidator("NAME", FieldValidators.notNull());
            
            // ROW_ID and SOURCE are asked for only outside JPalio, which matches the extra grid
            // columns there.
            if (!pageManager.context.isJPalio())
            {
                form.addNumericField("ROW_ID", "ROW_ID", Integer.class, null, 8);
                Shared.addChoiceField(pageManager.context, form, "SOURCE",
                    "Źródło", "SOURCES", false);
            }

            return form;
        }

        protected boolean performAction()
        {
            try
            {
                // The PAGE reference of the new parameter is the page currently selected in
                // pageSelector.
                Entity selectedPage = (Entity) pageManager.pageSelector.getSelectedItem();
                Entity newPageParam = pageManager.context.container("PAGE_PARAMS").create();
                newPageParam.getRef("PAGE").set(selectedPage);

                // Form values are copied into the entity by field name, and the form's field names
                // are PAGE_PARAMS attribute names.
                DataTransfer.importDataToObject(newPageParam, getForm());

                pageManager.context.commitChanges();
                // Returns true after a successful commit, and false after the rollback and error
                // dialog.
                return true;
            }
            catch (DBException e)
            {
                pageManager.context.rollbackChanges();
                Messages.showErrorMessage(pageManager.getFrame(), e);
                return false;
            }
        }
    }

}
