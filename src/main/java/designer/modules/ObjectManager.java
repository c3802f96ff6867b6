/*
 * Builds the object-editing module: a type tree cascaded into an object table, next to a tabbed
 * editor made of properties, content and, when context.isJPalio() is false, parameters, plus its
 * menus, toolbar and actions. Selecting an object in objectSelector starts both editors on its
 * key, while editContext tracks unsaved edits that drive the enabled state of the save and cancel
 * actions. Objects can be created, saved or reverted, exported to a file, and imported from a file
 * through the modal ImportFrame, which calls back into importObjects. Browse requests, finder
 * results and relationship-tool picks all end in objectSelector.setSelectedItem, with vetoes
 * ignored.
 */
package designer.modules;

import designer.db.DBContext;
import designer.editor.BrowseRequestHandler;
import designer.editor.ObjectContentEditor;
import designer.functions.FunctionInfo;
import designer.functions.FunctionManager;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.gui.DesignerTable;
import designer.gui.GenericComponents;
import designer.gui.SmartTabbedPane;
import designer.main.CommonActions;
import designer.main.Module;
import designer.modules.object.EditorHistoryFeature;
import designer.modules.object.FavoriteObjectsFastAccess;
import designer.modules.object.ModifiedObjectsFastAccess;
import designer.modules.object.ObjectEditContext;
import designer.modules.object.ObjectModificationRendering;
import designer.modules.object.ObjectPropertiesEditor;
import designer.parts.FunctionParts;
import designer.parts.MediaParts;
import designer.parts.ObjectParts;
import designer.parts.PageParts;
import designer.parts.TextInsertable;
import designer.tools.export.ExportUtils;
import designer.tools.export.Record;
import designer.tools.export.RecordConsumer;
import designer.tools.relgraph.ObjectRelationshipTools;
import designer.tools.search.ObjectsFinder;
import designer.util.ActionFactory;
import designer.util.DescriptionResolver;
import designer.util.FileOperation;
import designer.util.Messages;
import designer.util.Navigable;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lombok.SneakyThrows;

import torn.acl.DefaultTableSelector;
import torn.acl.Editor;
import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.acl.model.AsynchronousDataAccess;
import torn.bo.ColumnMapping;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.event.EntityContainerEvent;
import torn.bo.event.EntityContainerListener;
import torn.bo.gui.GenericTreeModel;
import torn.bo.gui.RecursiveTreeModelStructure;
import torn.bo.tools.AccessorGenerator;
import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.dynamic.MethodInvocation2;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.gui.ButtonPane;
import torn.gui.DefaultItemSelectionModel;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.ItemSelectionModel;
import torn.gui.JRadioGroup;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.FileFormatException;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * The module provides features for viewing and editing objects.
 */
public class ObjectManager extends Module
    implements Navigable
{
    /**
     * Filtered view of the OBJECTS container, shared by the object table, its cascade handler and
     * exportSelectedObjects, which exports whatever the view holds at that moment.
     */
    private final Perspective visibleObjects;

    /**
     * Type tree selector; its selection feeds the object table cascade, supplies the type for
     * createObject and pre-fills the import dialog's type field.
     */
    private final Selector objectTypeSelector;
    /**
     * Cascade selector built from the type selector and the object table; its selected Entity is
     * the current object for saving, reverting, exporting and the relationship tools.
     */
    private final Selector objectSelector;
    /**
     * Tabbed editor shown beside the selector; its startEditing hands the selected entity's key to
     * both the content and the properties editor.
     */
    private final Editor objectEditor;

    private final ObjectContentEditor contentEditor;
    private final ObjectPropertiesEditor propertiesEditor;

    /**
     * Perspective of the PARAMS container, or null when context.isJPalio() is true; it is only
     * read by createParameterViewPane, which is not called in that case.
     */
    private final Perspective parameters;

    /**
     * Tracks unsaved edits per object key and is shared by both editors, the table's modification
     * rendering, the toolbar fast-access feature and ObjectRelationshipTools.
     */
    final ObjectEditContext editContext;

    /**
     * Stops both editors on any storage error, whatever object, message or exception is reported;
     * it is handed to editContext and to both revoke calls.
     */
    private final StorageErrorHandler storageErrorHandler = new StorageErrorHandler() {
        public void handleStorageError(Object ignored1, String ignored2, StorageException ignored3)
        {
            contentEditor.stopEditing();
            propertiesEditor.stopEditing();
        }
    };

    /**
     * Insert actions bound to the content editor's text insertion target; functionParts also opens
     * functions for browse requests and is left out of the editor, menu and toolbar arrays when
     * context.isJPalio() is true.
     */
    private final FunctionParts functionParts;
    private final ObjectParts action_insertObject;
    private final MediaParts action_insertMedia;
    private final PageParts action_insertPage;

    /**
     * Opens ImportFrame through a factory that names the class by string and passes this module as
     * the single constructor argument, so moving or renaming ImportFrame, or changing its
     * constructor, needs this string and argument list changed too.
     */
    private final Action action_importObjects =
        new GenericAction(
            "&Import",
            new Property("MenuItemIcon",
                         ResourceManager.getIcon("small/blank.gif")),
                         WindowPopupManager.invocation_createSingleWindow(Dynamic.factory("designer.modules.ObjectManager$ImportFrame",
                                                                                          new Object[]{this})));
    
    /**
     * Like every MethodInvocation action here, the handler is named by string and must stay a
     * public method of this class with that exact name; this one is enabled only while an object
     * is selected, as set up in the constructor.
     */
    private final Action action_showReferencedObjects =
        new GenericAction(
            "Poka\u017c obiekty do kt\u00f3rych odwo\u0142uje si\u0119 bie\u017c\u0105cy obiekt",
            new Property("MenuItemIcon",
                         ResourceManager.getIcon("small/blank.gif")),
                         new MethodInvocation(this,
                                              "showReferencedObjects"));

    private final Action action_showRefereeObjects =
        new GenericAction(
            "Poka\u017c obiekty odwo\u0142\u0105ce si\u0119 do bie\u017c\u0105cego obiektu",
            new Property("MenuItemIcon",
                         ResourceManager.getIcon("small/blank.gif")),
                         new MethodInvocation(this,
                                              "showRefereeObjects"));

    /**
     * Unlike the partial graph action, this one needs no current object and is not tied to the
     * selector's enablement.
     */
    private final Action action_showFullReferenceGraph =
        new GenericAction(
            "Poka\u017c pe\u0142ny graf odwo\u0142a\u0144",
            new MethodInvocation(this,
                                 "showFullReferenceGraph"));

    private final Action action_showPartialReferenceGraph =
        new GenericAction(
            "Poka\u017c graf odwo\u0142a\u0144 dla tego obiektu",
            new MethodInvocation(this,
                                 "showPartialReferenceGraph"));

    /**
     * Enabled only while an object is selected; the export of all visible objects below has no
     * such link.
     */
    private final Action action_exportCurrentObject =
        new GenericAction(
            "Eksportuj &bie\u017c\u0105cy obiekt",
            new MethodInvocation(this, "exportCurrentObject"));

    private final Action action_exportSelectedObjects =
        new GenericAction(
            "Eksportuj &wszystkie widoczne obiekty",
            new MethodInvocation(this, "exportSelectedObjects"));

    /**
     * Opens an ObjectsFinder; the factory runs only when the window is created, after
     * construction, so it can read editContext and objectSelectionHandler even though that field
     * is declared further down.
     */
    public final Action action_findObjects =
        new GenericAction("Szukaj obiekt\u00f3w",
                          new Property("SmallIcon", ResourceManager.getIcon("small/search-in-database.gif")),
                          new Property("MenuItemIcon", ResourceManager.getIcon("small/search-in-database.gif")),
                          new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK)),
                          WindowPopupManager.invocation_createSingleWindow(new Factory() {
            public Object createObject()
            {
                ObjectsFinder finder = new ObjectsFinder(context, editContext);
                finder.setParentFrame(getFrame());
                // A result picked in the finder is shown by selecting it in this module's object
                // selector.
                finder.setSelectionDelegate(objectSelectionHandler);
                return finder;
            }
        }));

    /**
     * Writes only the selected object to a file chosen through FileOperation, and does nothing
     * without a selection. SneakyThrows lets checked exceptions from performFileOperation escape
     * without a throws clause, while database errors during writing are shown inside the save
     * operation, which then still returns null.
     */
    @SneakyThrows
    public void exportCurrentObject()
    {
        Entity object = (Entity)objectSelector.getSelectedItem();
        if (object != null)
        {
            FileOperation.performFileOperation(
                getFrame(),
                new FileOperation.SaveFileOperation() {
                    public Object perform(OutputStream out, String filename) throws IOException
                    {
                        try
                        {
                            ExportUtils.exportRecords(ExportUtils.recordProducer(new Entity[]{ object }), out);
                        }
                        catch (DBException ex)
                        {
                            Messages.showErrorMessage(getFrame(), ex);
                        }
                        return null;
                    }
                });
        }
    }

    /**
     * Snapshots every object of visibleObjects before the save dialog opens, so the file holds the
     * view as it stood when the action ran; a DBException while reading the view is reported by
     * the outer catch and no dialog is shown.
     */
    @SneakyThrows
    public void exportSelectedObjects()
    {
        try
        {
            final Entity[] objects = visibleObjects.getAll();
            FileOperation.performFileOperation(
                getFrame(),
                new FileOperation.SaveFileOperation() {
                    public Object perform(OutputStream out, String filename) throws IOException
                    {
                        try
                        {
                            ExportUtils.exportRecords(ExportUtils.recordProducer(objects), out);
                        }
                        catch (DBException ex)
                        {
                            Messages.showErrorMessage(getFrame(), ex);
                        }
                        return null;
                    }
                });
        }
        catch (DBException ex)
        {
            Messages.showErrorMessage(getFrame(), ex);
        }
    }

    /**
     * Reads records from a chosen file and stores each as an OBJECTS entity of objectType. The
     * keys of existing objects are captured once before reading, so each record's id is checked
     * only against objects present at the start, not against ones this import creates. Example:
     * ids 5 and 9 exist and the file holds 9 and 12; with the flag false, 9 becomes a new object
     * under a key the container picks and 12 is created with key 12; with the flag true, object 9
     * is overwritten.
     */
    private void importObjects(final Entity objectType, final boolean modifyExisitingOnCollision)
    {
        try
        {
            final Object[] existingObjectKeys =
                CollectionUtils.mapArray(context.container("OBJECTS").getAll(), new MethodInvocation2("torn.bo.Entity", "getKey"));
            RecordConsumer recordConsumer =
                new RecordConsumer() {
                    
                    // A record lacking id, name or tag fails with a FileFormatException, which
                    // stops the whole import; description may be absent and is then passed to
                    // setField as null.
                    public void consumeRecord(Record record) throws DBException, FileFormatException
                    {
                        String idText = record.getFieldValue("id");
                        if (idText == null)
                        {
                            throw new FileFormatException("Missing field in record data : id");
                        }
                        String name = record.getFieldValue("name");
                        if (name == null)
                        {
                            throw new FileFormatException("Missing field in record data : name");
                        }
                        String description = record.getFieldValue("description");
                        String tag = record.getFieldValue("tag");
                        if (tag == null)
                        {
                            throw new FileFormatException("Missing field in record data : tag");
                        }
                        
                        Long id;
                        try
                        {
                            // A non-numeric id such as "12a" is turned into a FileFormatException
                            // rather than escaping as a NumberFormatException.
                            id = new Long(idText);
                        }
                        catch (NumberFormatException ex)
                        {
                            throw new FileFormatException("Bad format of field : id");
                        }
                        Entity object;
                        if (CollectionUtils.contains(existingObjectKeys, id))
                        {
                            if (modifyExisitingOnCollision)
                            {
                                // The snapshot proved this key exists, so the one-argument lookup
                                // is used.
                                object = context.container("OBJECTS").getByKey(id);
                            }
                            else
                            {
                                // Without the overwrite flag the record keeps its data but not its
                                // id: create() takes no key, so the container assigns one.
                                object = context.container("OBJECTS").create();
                                object.getKey();
                            }
                        }
                        else
                        {
                            // An id not in the snapshot keeps its imported value as the new
                            // object's key.
                            object = context.container("OBJECTS").create(id);
                        }
                        // The type chosen in the dialog replaces the type of an overwritten object
                        // as well.
                        object.getRef("TYPE").set(objectType);
                        object.setField("NAME", name);
                        object.setField("DESCRIPTION", description);
                        // The TAG lob is committed with its row, so each record is stored whole.
                        object.getLob("TAG").putString(tag);
                        // Each record is committed before the next is read, so a failure partway
                        // through meets records already committed by this call.
                        context.commitChanges();
                    }
                };
            
            // The load operation returns either the SUCCESS marker or the exception that stopped
            // reading, so record errors come back as a value instead of being thrown out of
            // perform.
            Exception ex =
                (Exception)FileOperation.performFileOperation(
                    getFrame(),
                    new FileOperation.LoadFileOperation() {
                        public Object perform(InputStream in, String filename) throws IOException
                        {
                            try
                            {
                                ExportUtils.importRecords(in, recordConsumer);
                            }
                            catch (Exception ex)
                            {
                                return ex;
                            }
                            return SUCCESS;
                        }
                    });
            
            // Compared by identity, so only the SUCCESS instance counts as success; a null result,
            // which perform itself never returns, leads to neither commit nor error report.
            if (ex == SUCCESS)
            {
                context.commitChanges();
            }
            else if (ex != null)
            {
                // Rethrowing routes the failure to the catches below: a RuntimeException passes
                // through unchanged with no rollback or message, while checked ones such as
                // FileFormatException or DBException are rolled back and shown.
                throw ex;
            }
            
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            context.rollbackChanges();
            Messages.showErrorMessage(getFrame(), ex);
        }
    }

    // marker returned by the import operation when all records were read
    private static final Exception SUCCESS = new Exception();
    
    /**
     * Used by the finder and by ObjectRelationshipTools to show an object here; a VetoException
     * from the selector is swallowed, so callers get no sign of it.
     */
    private SelectionDelegate objectSelectionHandler =
        new SelectionDelegate() {
            public void objectSelected(Object object)
            {
                try
                {
                    objectSelector.setSelectedItem((Entity)object);
                }
                catch (VetoException ex)
                {
                    // now silently ignore this
                }
            }
        };

    /**
     * Handles links from the content editor and the toolbar features: "object" looks the key up
     * and selects it, reporting a missing object or a database error, and "function" opens the
     * named function unless context.isJPalio() is true; any other type is ignored.
     */
    private final BrowseRequestHandler browseRequestHandler =
        new BrowseRequestHandler() {
            public void browse(String type, Object target)
            {
                if ("object".equals(type))
                {
                    try
                    {
                        // The null check below covers a key with no matching object, which is
                        // reported instead of thrown.
                        Entity object = context.container("OBJECTS").getByKey(target, false);
                        if (object != null)
                        {
                            try
                            {
                                objectSelector.setSelectedItem(object);
                            }
                            catch (VetoException ex)
                            {
                                // now silently ignore this
                            }
                        }
                        else
                        {
                            Messages.showInfoMessage(null, "Obiekt nie istnieje.");
                        }
                    }
                    catch (DBException ex)
                    {
                        Messages.showErrorMessage(null, ex);
                    }
                }
                else if ("function".equals(type))
                {
                    if (context.isJPalio())
                    {
                        Messages.showInfoMessage(null, "Funkcje jPALIO niedost\u0119pne");
                    }
                    else
                    {
                        functionParts.browseFunction((String)target);
                    }
                }
            }
        };

    /**
     * Enablement of the two cancel and two save actions is set by installActionUpdater from
     * editContext's modification state, not by selection alone.
     */
    private final Action action_cancelChanges =
        new GenericAction(
            "Anuluj zmiany",
            new Property("MenuItemIcon", ResourceManager.getIcon("small/cancel.gif")),
            new MethodInvocation(this, "cancelChanges"));

    private final Action action_cancelAllChanges =
        new GenericAction(
            "Anuluj wszystkie zmiany",
            new Property("MenuItemIcon", ResourceManager.getIcon("small/cancel-all.gif")),
            new MethodInvocation(this, "cancelAllChanges"));

    private final Action action_save =
        new GenericAction(
            "Zapisz",
            new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")),
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK)),
            new MethodInvocation(this, "save"));

    private final Action action_saveAll =
        new GenericAction(
            "Zapisz wszystko",
            new Property("SmallIcon", ResourceManager.getIcon("small/save-all.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/save-all.gif")),
            new MethodInvocation(this, "saveAll"));

    /**
     * The order of steps matters: objectTypeSelector must exist before createObjectSelector uses
     * it, editContext before the selectors and editors that take it, both editors and parameters
     * before createObjectEditor places them in tabs, and contentEditor before the insert parts
     * that share its insertion target.
     */
    public ObjectManager(final DBContext context)
    {
        super(context, "OBJECT_MANAGER", "Obiekty");

        // createObjectSelector reads visibleObjects, so it is set before the selectors are built.
        visibleObjects = context.container("OBJECTS").createFilteredPerspective(null, true);

        // The edit context reads objects through the unsorted list model of OBJECTS and reports
        // storage failures to storageErrorHandler.
        editContext = new ObjectEditContext((AsynchronousDataAccess)(context.unsortedListModel("OBJECTS")),
                                            context,
                                            storageErrorHandler);

        objectTypeSelector = createObjectTypeSelector();
        objectSelector = createObjectSelector();

        ActionFactory.enableWhenItemSelected(objectSelector, action_exportCurrentObject);
        
        disposables.add(editContext);

        // When context.isJPalio() is true this stays null and is never read, because
        // createObjectEditor skips the parameter tab in the same case.
        parameters = context.isJPalio()
            ? null
            : context
            .container("PARAMS")
            .createFilteredPerspective(null, true);

        // common components
        contentEditor = new ObjectContentEditor(context, editContext, createDescriptionResolver(), browseRequestHandler);
        disposables.add(contentEditor);
        propertiesEditor = new ObjectPropertiesEditor(context, editContext);
        disposables.add(propertiesEditor);
        
        objectEditor = createObjectEditor();
        
        // Every insert action writes into this one target supplied by the content editor.
        TextInsertable insertable = contentEditor.textInsertionTarget();

        functionParts = new FunctionParts(context, insertable);
        action_insertObject = new ObjectParts(context, insertable);
        action_insertMedia = new MediaParts(context, insertable);
        action_insertPage = new PageParts(context, insertable);

        // The actions given to the editor match those in createMenuBar and createToolBar:
        // functionParts is dropped when context.isJPalio() is true.
        contentEditor.setInsertPartActions(context.isJPalio()
                                           ? new Action[]{ action_insertObject,
                                                           action_insertMedia,
                                                           action_insertPage }
                                           : new Action[]{ functionParts,
                                                           action_insertObject,
                                                           action_insertMedia,
                                                           action_insertPage });

        ActionFactory.enableWhenItemSelected(objectSelector, action_showReferencedObjects);
        ActionFactory.enableWhenItemSelected(objectSelector, action_showRefereeObjects);
        ActionFactory.enableWhenItemSelected(objectSelector, action_showPartialReferenceGraph);

        // Runs after objectSelector and editContext exist, since it registers listeners on both
        // and sets the initial enablement.
        installActionUpdater();

        // Hands the shared edit context and selection delegate to ObjectRelationshipTools through
        // static setters.
        ObjectRelationshipTools.setModificationInfo(editContext);
        ObjectRelationshipTools.setSelectionDelegate(objectSelectionHandler);

        disposables.add(editContext);
        disposables.add(contentEditor);
        disposables.add(propertiesEditor);
    }

    /**
     * Builds the resolver the content editor uses to label links. It keeps one cached object
     * description, keyed by the last object id asked for, and clears it on every OBJECTS container
     * event, so a renamed or deleted object is described afresh on the next request.
     */
    private DescriptionResolver createDescriptionResolver()
    {
        class DefaultDescriber implements DescriptionResolver, EntityContainerListener, Disposable
        {
            private Object lastObjectId = null;
            private String lastObjectDescription = null;

            DefaultDescriber()
            {
                context.container("OBJECTS").addEntityContainerListener(this);
                // The listener goes with the module.
                disposables.add(this);
            }

            public void dispose()
            {
                context.container("OBJECTS").removeEntityContainerListener(this);
            }
            
            public String describe(String type, Object target)
            {
                if ("object".equals(type))
                {
                    // Example: describing key 7 twice in a row loads the entity once; any
                    // container event in between forces a second lookup.
                    if (target.equals(lastObjectId))
                    {
                        return lastObjectDescription;
                    }
                    lastObjectId = target;
                    lastObjectDescription = null;

                    // If the lookup throws, lastObjectId stays set with a null description, so
                    // later requests for the same id return null until a container event clears
                    // the cache.
                    try
                    {
                        Entity object = context.container("OBJECTS").getByKey(target, false);
                        if (object != null)
                        {
                            lastObjectDescription = object.toString();
                        }
                        else
                        {
                            lastObjectDescription = "Obiekt nie istnieje : " + target;
                        }
                    }
                    catch (DBException ex)
                    {
                        // now silently ignore this
                    }
                    return lastObjectDescription;
                }
                else if ("function".equals(type))
                {
                    if (context.isJPalio())
                    {
                        return null;
                    }

                    // Function descriptions are looked up on each call and are not cached.
                    FunctionInfo functionInfo =
                        FunctionManager.getFunctionManager(context).getFunctionInfo((String)target);
                    return functionInfo == null
                        ? "Nie istnieje funkcja o takiej nazwie"
                        : functionInfo.getDeclaration();
                }
                return null;
            }

            public void entitiesChanged(EntityContainerEvent event)
            {
                invalidateCachedData();
            }
            
            public void entitiesAdded(EntityContainerEvent event)
            {
                invalidateCachedData();
            }
            
            public void entitiesRemoved(EntityContainerEvent event)
            {
                invalidateCachedData();
            }
            
            public void entitiesDiscarded(EntityContainerEvent event)
            {
                invalidateCachedData();
            }
            
            public void contentsChanged(EntityContainerEvent event)
            {
                invalidateCachedData();
            }

            void invalidateCachedData()
            {
                lastObjectId = null;
                lastObjectDescription = null;
            }
            
        }
        
        return new DefaultDescriber();
    }
    
    /**
     * The type container is TREE_TYPES when context.isJPalio() is true, otherwise OBJECT_TYPES;
     * ImportFrame makes the same choice, and its frameWasShown copies this selector's item into
     * the dialog's type field, so both must read the same container.
     */
    private Selector createObjectTypeSelector()
    {
        String containerName = context.isJPalio() ? "TREE_TYPES" : "OBJECT_TYPES";
        return GenericComponents.createDefaultTypeTreeSelector(context,
                                                              containerName,
                                                              "Wszystkie typy obiekt\u00f3w",
                                                              false);
    }

    /**
     * Creator of the selector for objects
     */
    public Selector createObjectSelector()
    {
        // The table selector is given createObject by name as its creation hook, so that method
        // must stay public with this name.
        MethodInvocation invocation = new MethodInvocation(this, "createObject");

        return GenericComponents
            .createVerticallySplitCascadeSelector(
                objectTypeSelector,
                GenericComponents
                .createDefaultTableDetailSelector(
                    context,
                    "OBJECTS",
                    visibleObjects,
                    objectTypeSelector,
                    new Function(1) {
                        // Called with the table selector once it is built; it installs
                        // ObjectModificationRendering with editContext on column index 1 and
                        // returns nothing useful.
                        public Object invoke(Object selector)
                        {
                            ObjectModificationRendering.install(
                                (DefaultTableSelector)selector,
                                editContext,
                                new int[] { 1 });
                            return null;
                        }
                    },
                    invocation),
                GenericComponents
                .genericSelectorCascadeHandler(
                    context,
                    "OBJECTS",
                    visibleObjects,
                    disposables));
    }

    public Container createContentPane()
    {
        return GenericComponents
            .createSelectorEditorPane(
                objectSelector,
                objectEditor, .3f);
    }

    /**
     * Assembles the menus from actions owned here and from the content editor; the content export
     * and import entries are read from the editor's action map by key, and ActionMap.get returns
     * null for a key it lacks.
     */
    public JMenuBar createMenuBar()
    {
        // map for 'source' file content
        ActionMap content_actionMap = contentEditor.getActionMap();

        return
            CommonActions
            .createMenuBar(
                context,
                new Object[] {
                    GUIUtils
                    .createMenu(
                        "O&biekt",
                        new Object[] {
                            action_save,
                            action_saveAll,
                            "-",
                            action_cancelChanges,
                            action_cancelAllChanges,
                            "-",
                            setIcon(GUIUtils.createMenu(
                                        "&Eksport",
                                        new Object[]{
                                            action_exportCurrentObject,
                                            action_exportSelectedObjects
                                        }),
                                    ResourceManager.getIcon("small/blank.gif")),
                            action_importObjects,
                            "-",
                            content_actionMap.get("export-content-to-file"),
                            content_actionMap.get("import-content-from-file")
                        }),
                    contentEditor.createEditMenu("&Edycja"),
                    GUIUtils.createMenu("Wy&szukiwanie",
                                        CollectionUtils.join(contentEditor.getSearchActions(),
                                                             new Object[]{ "-", action_findObjects })),
                    contentEditor.createCustomizeMenu("&Opcje"),
                    GUIUtils
                    .createMenu(
                        "&Wstaw",
                        context.isJPalio()
                        ? new Object[] {
                            action_insertObject,
                            action_insertMedia,
                            action_insertPage }
                        : new Object[] {
                            functionParts,
                            action_insertObject,
                            action_insertMedia,
                            action_insertPage }),
                    GUIUtils
                    .createMenu(
                        "&Narz\u0119dzia",
                        new Object[] {
                            action_showReferencedObjects,
                            action_showRefereeObjects,
                            setIcon(GUIUtils
                                    .createMenu(
                                        "Graf odwo\u0142a\u0144",
                                        new Object[] {
                                            action_showFullReferenceGraph,
                                            action_showPartialReferenceGraph })
                                    ,ResourceManager.getIcon("small/graph.gif"))
                        })
                });
    }

    /**
     * Returns the same menu so the icon can be set inline inside the array literals above.
     */
    private static JMenu setIcon(JMenu menu, Icon icon)
    {
        menu.setIcon(icon);
        return menu;
    }
    
    /**
     * The three toolbar features share one preferences node and receive this module's disposables;
     * the history and favorites features follow objectSelector, the modified-objects feature
     * follows editContext, and all three open items through browseRequestHandler.
     */
    public Component createToolBar()
    {
        JToolBar toolBar =
            GUIUtils
            .createToolBar(
                context.isJPalio()
                ? new Object[] {
                    action_save,
                    action_saveAll,
                    "-",
                    action_insertObject,
                    action_insertMedia,
                    action_insertPage }
                : new Object[] {
                    action_save,
                    action_saveAll,
                    "-",
                    functionParts,
                    action_insertObject,
                    action_insertMedia,
                    action_insertPage });
        
        Preferences preferences = Preferences.getGlobalInstance().node("/gui/facilities");
        EditorHistoryFeature.install(toolBar, objectSelector, browseRequestHandler, preferences, disposables);
        ModifiedObjectsFastAccess.install(toolBar, editContext, browseRequestHandler, preferences, disposables);
        FavoriteObjectsFastAccess.install(toolBar, objectSelector, browseRequestHandler, preferences, disposables);

        return toolBar;
    }

    /**
     * Called by GUI to create a new object.
     */
    public Object createObject()
    {
        // Creates an object of the selected type with a fixed default name and commits it at once;
        // without a selected type, or after a database error that is rolled back and shown, it
        // returns null.
        Entity type = (Entity)objectTypeSelector.getSelectedItem();
        if (type != null)
        {
            try
            {
                Entity object = context.container("OBJECTS").create();
                object.getRef("TYPE").set(type);
                object.setField("NAME", "Nowy obiekt");
                context.commitChanges();
                
                return object;
            }
            catch (DBException ex)
            {
                context.rollbackChanges();
                Messages.showErrorMessage(getFrame(), ex);
            }
        }
        return null;
    }

    public JMenu createCustomizeMenu(String menuCaption)
    {
        return contentEditor.createCustomizeMenu(menuCaption);
    }
    
    /**
     * Places the properties and content editors and, when context.isJPalio() is false, the
     * parameter table in tabs, then wraps them as an Editor. startEditing casts its item to Entity
     * and gives both editors that entity's key; stopEditing stops both; cancelEditing does
     * nothing.
     */
    private Editor createObjectEditor()
    {
        final JTabbedPane pane = new SmartTabbedPane();
        pane.addTab("W\u0142a\u015bciwo\u015bci", propertiesEditor);
        pane.addTab("Edycja", contentEditor);
        if (!context.isJPalio())
        {
            pane.addTab("Parametry", createParameterViewPane());
        }

        return new Editor() {
            public Component getPane()
            {
                return pane;
            }

            public void cancelEditing()
            {
            }

            public void stopEditing()
            {
                contentEditor.stopEditing();
                propertiesEditor.stopEditing();
            }

            public void startEditing(Object item)
            {
                Object objectKey = ((Entity)item).getKey();

                contentEditor.startEditing(objectKey);
                propertiesEditor.startEditing(objectKey);
            }
        };
    }

    /**
     * Table over the parameters perspective with four columns read through PARAMS accessors for
     * PARAM_NR, ROW_ID, PAGE and SOURCE; it must not run while parameters is null, which the
     * caller ensures.
     */
    private JComponent createParameterViewPane()
    {
        AccessorGenerator accessors = context.accgen("PARAMS");

        ColumnMapping columns[] = {
            new ColumnMapping("Numer", accessors.createAccessor("PARAM_NR"), true),
            new ColumnMapping("ROW_ID", accessors.createAccessor("ROW_ID"), true),
            new ColumnMapping("Strona", accessors.createAccessor("PAGE"), true),
            new ColumnMapping("\u0179r\u00f3d\u0142o", accessors.createAccessor("SOURCE"), true)};

        javax.swing.table.TableModel model =
            parameters.createTableModel(columns);
        JTable table = new DesignerTable(model, true, true);
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(new JScrollPane(table));
        pane.setBorder(Borders.empty2Pixels);

        return pane;
    }

    // action triggers

    public void cancelChanges()
    {
        // Needs a selected entity and a confirmation; revokeChanges then works on the current
        // object's edits, and storageErrorHandler stops both editors if that fails.
        Object currentItemId = getCurrentItemID();
        if (currentItemId != null)
        {
            if (Messages.confirm(getFrame(), "Na pewno cofn\u0105\u0107 wszystkie nie zapisane zmiany w tym obiekcie ?"))
            {
                editContext.revokeChanges(currentItemId, storageErrorHandler);
            }
        }
    }

    public void cancelAllChanges()
    {
        // Asks once for all objects; a refusal leaves every edit in place.
        if (Messages.confirm(getFrame(), "Na pewno cofn\u0105\u0107 wszystkie nie zapisane zmiany ?"))
        {
            editContext.revokeAllChanges(storageErrorHandler);
        }
    }

    public void save()
    {
        // Saves only the current object's changes, then selects the same entity again so the
        // editors reload; a StorageException is shown and the reselection is skipped.
        Object currentItemId = getCurrentItemID();
        if (currentItemId == null)
        {
            return;
        }
        try
        {
            Entity sameObject = (Entity)objectSelector.getSelectedItem();

            editContext.saveChanges(currentItemId);

            // trigger reloading of form data
            try
            {
                objectSelector.setSelectedItem(sameObject);
            }
            catch (VetoException ignored)
            {
                // ignore this
            }
        }
        catch (StorageException ex)
        {
            Messages.showErrorMessage(getFrame(), ex);
        }
    }
    
    public void saveAll()
    {
        // Saves every modified object; unlike save, the selection is not refreshed afterwards.
        try
        {
            editContext.saveAllChanges();
        }
        catch (StorageException ex)
        {
            Messages.showErrorMessage(getFrame(), ex);
        }
    }
    
    // plumbing
    
    private void installActionUpdater()
    {
        // Recomputes the four save and cancel actions on every modification-state change and every
        // selection change. Example: the current object has no edits but another one does, so save
        // and cancel are disabled while save-all and cancel-all stay enabled.
        class ActionHandler implements ChangeListener, ItemSelectionListener
        {
            public void stateChanged(ChangeEvent e)
            {
                updateActions();
            }
            
            public void selectedItemChanged(ItemSelectionEvent event)
            {
                updateActions();
            }
            
            void updateActions()
            {
                Object currentItemId = getCurrentItemID();
                boolean isCurrentObjectModified =
                    currentItemId != null
                    && editContext.isItemModified(currentItemId);
                boolean isAnyObjectModified =
                    editContext.isAnyItemModified();
                
                action_save.setEnabled(isCurrentObjectModified);
                action_saveAll.setEnabled(isAnyObjectModified);
                action_cancelChanges.setEnabled(isCurrentObjectModified);
                action_cancelAllChanges.setEnabled(isAnyObjectModified);
            }
        }
        
        ActionHandler actionHandler = new ActionHandler();
        // Sets the initial state before any event arrives.
        actionHandler.updateActions();
        editContext.addModificationStateListener(actionHandler);
        objectSelector.addItemSelectionListener(actionHandler);
    }

    /**
     * Returns the key of the selected Entity, or null when nothing or a non-Entity item is
     * selected; save, cancelChanges and the action updater treat null as no current object.
     */
    private Object getCurrentItemID()
    {
        Object selectedItem = objectSelector.getSelectedItem();
        return selectedItem instanceof Entity ? ((Entity)selectedItem).getKey() : null;
    }
    
    /**
     * Navigable entry point: anything other than an Entity is ignored, and a veto from the
     * selector is swallowed.
     */
    public void showItem(Object o)
    {
        if (o instanceof Entity)
        {
            try
            {
                objectSelector.setSelectedItem(o);
            }
            catch (VetoException ignored)
            {
                // ignore this
            }
        }
    }

    /**
     * Adapts the import dialog's type choice to entities: null and Entity values pass through, any
     * other value is treated as a tree node and converted with nodeToEntity, and a DBException
     * during that conversion clears the selection instead of failing.
     */
    private static ItemSelectionModel itemSelectionModel(final GenericTreeModel model)
    {
        return new DefaultItemSelectionModel() {
            
            public void setSelectedItem(Object obj)
            {
                try
                {
                    if (obj == null)
                    {
                        super.setSelectedItem(null);
                    }
                    else if (obj instanceof Entity)
                    {
                        super.setSelectedItem(obj);
                    }
                    else
                    {
                        super.setSelectedItem(model.nodeToEntity(obj));
                    }
                }
                catch (DBException ex)
                {
                    super.setSelectedItem(null);
                }
            }
        };
    }

    /**
     * Each of these three needs a current object and does nothing without one; only
     * showFullReferenceGraph works without a selection.
     */
    public void showReferencedObjects()
    {
        Entity currentObject = (Entity)objectSelector.getSelectedItem();
        if (currentObject != null)
        {
            ObjectRelationshipTools.showReferencedObjects(getFrame(), context, currentObject);
        }
    }

    public void showRefereeObjects()
    {
        Entity currentObject = (Entity)objectSelector.getSelectedItem();
        if (currentObject != null)
        {
            ObjectRelationshipTools.showRefereeObjects(getFrame(), context, currentObject);
        }
    }

    public void showFullReferenceGraph()
    {
        ObjectRelationshipTools.showFullReferenceGraph(getFrame(), context);
    }

    public void showPartialReferenceGraph()
    {
        Entity currentObject = (Entity)objectSelector.getSelectedItem();
        if (currentObject != null)
        {
            ObjectRelationshipTools.showPartialReferenceGraph(getFrame(), context, currentObject);
        }
    }

    /**
     * Modal dialog that collects an object type and a collision policy, then calls importObjects.
     * It is created through the string-named factory in action_importObjects, so its constructor
     * must keep taking a single ObjectManager.
     */
    public static final class ImportFrame extends DesignerFrame
    {
        private final Action action_ok;
        private final Action action_cancel;

        /**
         * Index 0 means overwrite an existing object with the same id; any other index creates a
         * new object under a container-assigned key.
         */
        JRadioGroup collisionResolutionChoice;

        StandardForm form;

        private final ObjectManager objectManager;
        
        public ImportFrame(ObjectManager objectManager_)
        {
            super("Importuj obiekty");

            objectManager = objectManager_;
            
            action_ok =
                new GenericAction("&OK",
                                  new Property("SmallIcon", ResourceManager.getIcon("basic/ok.gif")),
                                  new MethodInvocation(this, "ok"));
            
            action_cancel =
                new GenericAction("&Anuluj",
                                  new Property("SmallIcon", ResourceManager.getIcon("basic/cancel.gif")),
                                  new MethodInvocation(this, "close"));
            
            // pack runs after setupFrame, so the size fits the finished content before the frame
            // is centred.
            setModal(true);
            setParentFrame(objectManager.getFrame());
            setupFrame();
            pack();
            GUIUtils.centerOnScreen(this);
        }

        private void setupFrame()
        {
            collisionResolutionChoice =
                new JRadioGroup("W razie konfliktu",
                                new Object[]{
                                    "Zmodyfikuj istniej\u0105cy obiekt",
                                    "Stw\u00f3rz obiekt o innym numerze"});
            
            form = new StandardForm();
            
            // Same container choice as createObjectTypeSelector, so the value copied from it in
            // frameWasShown belongs to this tree.
            String containerName = objectManager.context.isJPalio() ? "TREE_TYPES" : "OBJECT_TYPES";
            
            GenericTreeModel typeTreeModel = 
                new GenericTreeModel(
                    objectManager.context.getModule(),
                    new RecursiveTreeModelStructure(containerName, "PARENT", "CHILDREN", ""));
            // Roots the tree at types whose PARENT is null; deeper levels come through the PARENT
            // and CHILDREN mapping given above.
            typeTreeModel.setRoot(
                objectManager.context
                .container(containerName)
                .createFilteredPerspective(
                    objectManager.context.condgen(containerName).isNull("PARENT"),
                    true));
            
            form.addChoiceField("TYPE",
                                "Typ",
                                itemSelectionModel(typeTreeModel),
                                typeTreeModel,
                                0);
            
            // OK is refused with a ValidationException until a type is chosen.
            form.addFieldValidator("TYPE", FieldValidators.notNull());
            
            ButtonPane buttonPane =
                GUIUtils
                .createButtonBar(
                    true,
                    new Object[]{
                        action_ok,
                        action_cancel
                    });
            buttonPane.setAllButtonsHaveEqualSize(true);
            buttonPane.setBorder(Borders.empty6Pixels);
            
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.add(collisionResolutionChoice, BorderLayout.NORTH);
            contentPane.add(form.getPane(), BorderLayout.CENTER);
            contentPane.add(buttonPane, BorderLayout.SOUTH);
            
            contentPane.setBorder(Borders.empty4Pixels);
            
            setContentPane(contentPane);
        }

        public void ok()
        {
            try
            {
                // Validation runs first, so a missing type leaves the dialog open and shows an
                // error; only a valid form gets as far as closing the dialog before importObjects
                // runs.
                form.validateContents();
                Entity type = Utils.asEntity(form.getField("TYPE"));
                // Index 0 of the radio group selects overwriting; see collisionResolutionChoice.
                boolean modifyExisting = collisionResolutionChoice.getSelectedIndex() == 0;

                close();

                objectManager.importObjects(type, modifyExisting);
            }
            catch (ValidationException ex)
            {
                Messages.showErrorMessage(objectManager.getFrame(), ex);
            }
            catch (DBException ex)
            {
                Messages.showErrorMessage(objectManager.getFrame(), ex);
            }
        }

        protected void frameWasShown()
        {
            super.frameWasShown();
            // Each time the dialog is shown, the type field is set to the type selected in the
            // main selector; that may be null, which then still fails validation on OK.
            form.setField("TYPE", objectManager.objectTypeSelector.getSelectedItem());
        }

    }

}
