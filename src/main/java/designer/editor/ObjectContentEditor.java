/*
 * Builds a text-editing panel for a database object's content and drives it through a shared
 * EditContext. The constructor creates one style context and one DocumentSharingContext, then a
 * fully featured root editor wrapper placed in the panel's centre. cloneView can open further
 * wrappers on the same item in separate frames, all getting their documents from that sharing
 * context. activeEditorWrapper follows whichever tracked window was last activated, and text
 * insertion targets it, while menus, search actions and file import and export always act on the
 * root wrapper. Resources created along the way are collected in disposables and released by
 * dispose.
 */
package designer.editor;

import designer.Application;
import designer.DesignerUIManager;
import designer.Globals;
import designer.db.ContextListener;
import designer.db.DBContext;
import designer.editor.features.BrowseSymbolAtCursor;
import designer.editor.features.Features;
import designer.editor.features.SyntaxHighlightingFeature;
import designer.editor.features.TextTransformFeature;
import designer.editor.features.ToolTipResolver;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.parts.TextInsertable;
import designer.util.ActionFactory;
import designer.util.DescriptionResolver;
import designer.util.Disposal;
import designer.util.FileOperation;
import designer.util.Messages;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import torn.acl.Editor;
import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.WindowPopupManager;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Edytor zawartosci obiektu bazodanowego - zawartosc to tekst.
 */
public class ObjectContentEditor extends JPanel implements Editor, Disposable {
    /**
     * Per-view contract used here: the edit-context editor plus the pane to show, its text
     * component and plain-text access.
     */
    interface EditorWrapper extends torn.editor.context.Editor, Disposable {
        Component getPane();
        JTextComponent getTextComponent();
        void setText(String text);
        String getText();
    }

    /**
     * Read once when the class loads; DefaultEditorWrapper checks this flag before touching sticky
     * notes.
     */
    static final boolean useStickyNotesFeature = Globals.getBooleanParameter("application.use_sticky_notes_feature");

    private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

    /**
     * Collects the style context's resources, the sharing context, the root wrapper, installed
     * features and the root activator's listener; all are released together by dispose.
     */
    private final Disposables disposables = new Disposables();

    private final DBContext context;
    
    final EditContext editContext;
    
    private final BrowseRequestHandler browseRequestHandler;
        
    private final DocumentSharingContext documentSharingContext;
    
    private final DescriptionResolver describer;
        
    private final StyleContext styleContext;
        
    private Action[] insertPartActions;
    
    /**
     * The wrapper shown in this panel, fixed for the editor's life; startEditing, stopEditing, the
     * menus and the file operations all use it.
     */
    final EditorWrapper rootEditorWrapper;
    
    /**
     * Package-visible so RootEditorActivator can set it. It starts as the root wrapper and changes
     * when a cloned frame or the root's window is activated.
     */
    EditorWrapper activeEditorWrapper;
    
    
    public ObjectContentEditor(
            DBContext context,
            EditContext editContext,
            DescriptionResolver describer,
            BrowseRequestHandler browseRequestHandler
    ) {
        super(new BorderLayout());
        
        this.context = context;
        this.editContext = editContext;
        this.describer = describer;
        this.browseRequestHandler = browseRequestHandler;
        
        // The style context comes first, because the sharing context and each editor built later
        // receive it.
        styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences, textPreferences, disposables);
        documentSharingContext = new DocumentSharingContext(context, styleContext, editContext);
        disposables.add(documentSharingContext);
        
        // The root editor gets both the browse-symbol and the clone-view actions; clones get
        // neither.
        rootEditorWrapper = createFullFeaturedEditor(disposables, true, true);
        activeEditorWrapper = rootEditorWrapper;
        add(rootEditorWrapper.getPane(), BorderLayout.CENTER);
        // Tracks the root pane's window, so activating that window makes the root wrapper active
        // again.
        installRootEditorActivator();
        
        createGlobalActions();
    }
    
    private void createGlobalActions() {
        ActionMap actionMap = getActionMap();
        
        GenericAction importContentFromFileAction = new GenericAction(
            "Wczytaj zawartość obiektu z pliku",
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/import-from-file.gif")),
            new MethodInvocation(this, "importContentFromFile")
        );
        // Enabled only while the root wrapper has an item, so the import always has a target.
        ActionFactory.enableWhenItemEdited(rootEditorWrapper, importContentFromFileAction);
        actionMap.put("import-content-from-file", importContentFromFileAction);

        GenericAction exportContentToFileAction = new GenericAction(
            "Zapisz zawartość obiektu do pliku",
            new Property("MenuItemIcon", ResourceManager.getIcon("actions/export-to-file.gif")),
            new MethodInvocation(this, "exportContentToFile")
        );
        ActionFactory.enableWhenItemEdited(rootEditorWrapper, exportContentToFileAction);
        actionMap.put("export-content-to-file", exportContentToFileAction);
    }

    /**
     * Definiuje akcje paska narzedzi dodatkowego okna edycyjnego.
     */
    public void setInsertPartActions(Action[] insertPartActions) {
        this.insertPartActions = insertPartActions;
    }

    private EditorWrapper createFullFeaturedEditor(
        Disposables disposables,
        boolean withBrowseSymbolAtCursor,
        boolean withCloneView
    ) {
        // One insertion-mode switch per editor, shared by the replaceSelection override and the
        // status line.
        final TextInsertionModeSwitch tims = new TextInsertionModeSwitch();
        
        final JEditorPane textComponent = new JEditorPane() {
            public String getToolTipText(MouseEvent event) {
                // Tooltip text comes from a resolver stored as a client property; without one, no
                // tooltip is shown.
                ToolTipResolver toolTipResolver = (ToolTipResolver) getClientProperty("tool-tip-resolver");
                
                return (toolTipResolver != null ? toolTipResolver.getToolTipText(event) : null);
            }
            
            public JToolTip createToolTip() {
                JToolTip result = super.createToolTip();
                result.setBackground(new Color(255, 255, 200));
                return result;
            }
            
            public void replaceSelection(String content) {
                // Gives the insertion-mode switch a chance to act on the content before the
                // standard replacement runs.
                tims.prepareReplaceSelection(this, content);
                super.replaceSelection(content);
            }
        };
        
        tims.install(textComponent);
        
        Gutter gutter = createGutter(textComponent);
        
        // Installs feature actions into the component's action map; the action-map checks and
        // lookups further down depend on this having run first.
        Features.installAllFeatures(context, textComponent, styleContext, gutter, describer, disposables);
        
        // Passes a factory that invokes the static createPopupMenu with this component, rather
        // than a prebuilt menu.
        Utils.installPopupMenu(
            textComponent,
            Dynamic.factory(
                new StaticInvocation(getClass(), "createPopupMenu"),
                new Object[] {textComponent}
            )
        );
        
        ActionMap textComponentActionMap = textComponent.getActionMap();
        
        GenericAction customizeAction = new GenericAction(
            "Dostosuj &edytor",
            new Property("MenuItemIcon", ResourceManager.getIcon("small/options.gif")),
            WindowPopupManager.invocation_createSingleWindow(Dynamic.factory(
                "designer.editor.CustomizeEditorDialog",
                new Object[] {this, context}
            ))
        );
        textComponentActionMap.put("customize", customizeAction);

        // Only the root editor offers clone-view, so a cloned frame cannot itself be cloned.
        if (withCloneView) {
            GenericAction cloneViewAction = new GenericAction(
                "&Klonuj widok",
                new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/gearwheel.gif")),
                new Property("MenuItemIcon", ResourceManager.getIcon("small/gearwheel.gif")),
                new MethodInvocation(this, "cloneView")
            );
            textComponentActionMap.put("clone-view", cloneViewAction);
        }
        
        if (withBrowseSymbolAtCursor) {
            textComponentActionMap.put(
                "browse-symbol-at-cursor",
                new BrowseSymbolAtCursor(textComponent, browseRequestHandler)
            );
        }
        
        // Adds the sticky-notes toggle to the status line only when feature installation put that
        // action into the map; "-" entries are separators.
        Object[] statusLineActionNames = textComponentActionMap.get("sticky-notes-switch-visible") != null ?
            new Object[] {
                "undo", "redo",
                "-",
                "find-text", "search-and-replace", "go-to-line",
                "-",
                "shift-line-left", "shift-line-right",
                "-",
                "comment", "uncomment",
                "-",
                "sticky-notes-switch-visible"
            }:
            new Object[] {
                "undo", "redo",
                "-",
                "find-text", "search-and-replace", "go-to-line",
                "-",
                "shift-line-left", "shift-line-right",
                "-",
                "comment", "uncomment"
            };

        EditorStatusLine editorStatusLine = new EditorStatusLine(
            textComponent,
            tims,
            Utils.lookupActions(textComponent, statusLineActionNames)
        );
        
        JPanel editorPanel = new JPanel(new BorderLayout());

        textComponent.setBorder(Borders.empty2Pixels);
        // The scroll pane's border is removed and the panel gets the inset border, so that border
        // alone frames the gutter and the text.
        JScrollPane scrollPane = new JScrollPane(textComponent);
        scrollPane.setBorder(null);
        editorPanel.setBorder(new InsetBorder());
        editorPanel.add(gutter, BorderLayout.WEST);
        editorPanel.add(scrollPane, BorderLayout.CENTER);
                
        JPanel result = Utils.centerSouthPane(editorPanel, editorStatusLine);
        // The wrapper goes into the caller's disposables: the editor's own for the root, the
        // cloned frame's for clones.
        EditorWrapper editorWrapper = createEditorWrapper(editContext, documentSharingContext, textComponent, result);
        disposables.add(editorWrapper);
        
        return editorWrapper;
    }

    private Gutter createGutter(JTextComponent textComponent) {
        Gutter gutter = new Gutter(textComponent);
        gutter.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));
        return gutter;
    }

    public void cancelEditing() {
        //nic
    }

    //-----------------------------------------------------------------------------
    // IMPLEMENTACJA Editor
    //-----------------------------------------------------------------------------

    public Component getPane() {
        return this;
    }

    /**
     * If the item cannot be loaded, the error is shown and the root editor is cleared instead of
     * keeping the previous item.
     */
    public void startEditing(Object itemID) {
        try {
            editContext.setEditedItem(rootEditorWrapper, itemID);
        } catch (StorageException se) {
            Messages.showErrorMessage(this, se);
            editContext.clearEditedItem(rootEditorWrapper);
        }
    }

    public void stopEditing() {
        editContext.clearEditedItem(rootEditorWrapper);
    }
    
    /**
     * Each call returns a new target that reads activeEditorWrapper when used, so it follows
     * whichever view was last activated.
     */
    public TextInsertable textInsertionTarget() {
        return new TextInsertable() {
            public void insertText(String text) {
                JTextComponent textComponent = activeEditorWrapper.getTextComponent();
                
                textComponent.requestFocus();
                
                // Inserts at the caret without removing any selection, then selects the inserted
                // text; for example, caret 10 and "abc" select 10 to 13.
                int start = textComponent.getCaretPosition();
                Document document = textComponent.getDocument();
                
                try {
                    document.insertString(start, text, null);
                    textComponent.select(start, start + text.length());
                } catch (BadLocationException ble) {
                    //skip
                }
            }

            public boolean canInsert() {
                // Insertion is allowed only when the active view's component is enabled, which the
                // wrappers tie to having a non-null item.
                return activeEditorWrapper != null && activeEditorWrapper.getTextComponent().isEnabled();
            }
            
            public Component getPane() {
                return activeEditorWrapper.getPane();
            }
        };
    }

    public Object[] getSearchActions() {
        // Search actions come only from the root text component.
        return Utils.lookupActions(
            rootEditorWrapper.getTextComponent(),
            new Object[] {"find-text", "find-next", "search-and-replace", "go-to-line"}
        );
    }
    
    //-----------------------------------------------------------------------------
    // FABRYKI MENU
    //-----------------------------------------------------------------------------
    
    public JMenu createEditMenu(String name) {
        // Edit-menu actions are looked up on the root component, and the transform submenu is
        // built from the same component.
        final JTextComponent textComponent = rootEditorWrapper.getTextComponent();
        
        return GUIUtils.createMenu(
            name,
            Utils.lookupActions(
                textComponent,
                new Object[] {
                    "undo", "redo",
                    "-",
                    "copy-to-clipboard",
                    "cut-to-clipboard",
                    "paste-from-clipboard",
                    "-",
                    GUIUtils.createMenu(
                        "&Transformacje", 
                        TextTransformFeature.createTextTransformActions(textComponent)
                    ),
                    "-",
                    "clone-view"
                }
            )
        );
    }

    public JMenu createCustomizeMenu(String name) {
        return GUIUtils.createMenu(
            name,
            Utils.lookupActions(
                rootEditorWrapper.getTextComponent(),
                context.isJPalio() ?
                    new Object[] {
                        "customize",
                        "quick-font-size-adjust-menu",
                        "html-text-conversion-menu",
                        "line-numbering-menu",
                        "line-wrap-menu"   
                    } :
                    new Object[] {
                        "customize",
                        "quick-font-size-adjust-menu",
                        "plsql-text-conversion-menu",
                        "html-text-conversion-menu",
                        "line-numbering-menu",
                        "line-wrap-menu"
                    } 
                
            )
        );
    }
    
    /**
     * Single place where wrappers are created; both the root editor and cloned views are built
     * through it.
     */
    private static EditorWrapper createEditorWrapper(
        EditContext editContext,
        DocumentSharingContext documentSharingContext,
        JTextComponent textComponent,
        Component pane
    ) {
        return new DefaultEditorWrapper(textComponent, documentSharingContext, editContext, pane);
    }

    /**
     * Null-safe equality: eq(null, null) is true, eq(null, x) is false for non-null x, and
     * otherwise the result is a.equals(b).
     */
    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
    
    /**
     * Public and static because the popup factory reaches it by name through StaticInvocation,
     * with the component as its only argument; the items depend on what that component's action
     * map holds.
     */
    public static JPopupMenu createPopupMenu(JTextComponent textComponent) {
        ArrayList itemsList = new ArrayList();
                
        ActionMap actionMap = textComponent.getActionMap();
                
        // Optional entries appear only when the matching action was installed, so the root and
        // clone menus differ.
        if (actionMap.get("browse-symbol-at-cursor") != null) {
            itemsList.add("browse-symbol-at-cursor");
        }
        
        itemsList.add("jump-to-related-token");
        
        itemsList.add("-");
        
        if (actionMap.get("new-sticky-note") != null) {
            itemsList.add("new-sticky-note");
            itemsList.add("sticky-notes-visible-menu");
            itemsList.add("-");
        }
        
        itemsList.add("undo");
        itemsList.add("redo");
        itemsList.add("-");
        itemsList.add("copy-to-clipboard");
        itemsList.add("cut-to-clipboard");
        itemsList.add("paste-from-clipboard");
        itemsList.add("-");
        
        if (actionMap.get("customize") != null) {
            itemsList.add("customize");
        }
        
        itemsList.add("quick-font-size-adjust-menu");
        
        // The PL/SQL submenu is keyed on a client property, not on the action map like the other
        // optional entries.
        if (textComponent.getClientProperty("plsql-text-conversion-menu") != null) {
            itemsList.add("plsql-text-conversion-menu");
        }
        
        itemsList.add("html-text-conversion-menu");
        itemsList.add("line-numbering-menu");
        itemsList.add("line-wrap-menu");
        
        if (actionMap.get("clone-view") != null) {
            itemsList.add("-");
            // Adds the Action object itself rather than its key.
            itemsList.add(actionMap.get("clone-view"));
        }

        Object[] actions = Utils.lookupActions(textComponent, itemsList.toArray());
        return GUIUtils.createPopupMenu(actions);
    }
    
    //--SPRZEGAM WSPOLNY CONTENT ----------------------------------------------------
    public void cloneView() {
        // Clones only an item already open in the root editor; with nothing open, this does
        // nothing.
        final Object itemID = rootEditorWrapper.getEditedItem();
        
        if (itemID == null) {
            return;
        }
        
        final DesignerFrame clonedViewFrame = new DesignerFrame(
            "Edycja : " + describer.describe("object", itemID)
        ) {public void close() {dispose();}};
        
        Disposables disposables = clonedViewFrame.getDisposables();
        
        // The clone's resources go into the frame's disposables, so the failure path below can
        // release them in one call.
        EditorWrapper editorWrapper = createFullFeaturedEditor(disposables, false, false);
        
        try {
            // Both wrappers then edit the same item through the same edit context and the same
            // sharing context.
            editContext.setEditedItem(editorWrapper, itemID);
        } catch (StorageException se) {
            Messages.showErrorMessage(this, se);
            // Releases the half-built clone, including its wrapper's registration, and opens no
            // frame.
            disposables.disposeAll();
            return;
        }
        
        final Action saveAction = new ExtendedAction(
            "Zapisz",
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/save.gif")),
            new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK))
        ) {
            public void actionPerformed(ActionEvent event) {
                try {
                    // Saves by item id, so changes made in either view of that item are stored.
                    editContext.saveChanges(itemID);
                } catch (StorageException se) {
                    Messages.showErrorMessage(clonedViewFrame, se);
                }
            }
        };
        // Sets the initial state; the listener below then keeps it in step with the edit context's
        // modification state.
        saveAction.setEnabled(editContext.isItemModified(itemID));
        
        ChangeListener modificationStateListener = new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                saveAction.setEnabled(editContext.isItemModified(itemID));
            }
        };
        editContext.addModificationStateListener(modificationStateListener);
        // Removing the listener is tied to the frame's disposables.
        disposables.add(Disposal.modificationStateListenerDisposal(editContext, modificationStateListener));
        
        clonedViewFrame.setContentPane((Container) editorWrapper.getPane());
        
        // The toolbar holds the save action followed by whatever setInsertPartActions supplied.
        clonedViewFrame.setToolBar(
            GUIUtils.createToolBar(
                CollectionUtils.join(
                    new Object[] {saveAction},
                    insertPartActions
                )
            )
        );
        
        // Any removal of a database context, or any switch of the active one, closes the clone.
        ContextListener contextListener = new ContextListener() {
            public void contextAdded(DBContext context) {}

            public void contextRemoved(DBContext context) {
                clonedViewFrame.dispose();
            }

            public void activeContextChanged(DBContext oldContext, DBContext newContext) {
                clonedViewFrame.dispose();
            }
        };
        Application.addContextListener(contextListener);
        disposables.add(Disposal.contextListenerDisposal(contextListener));
        
        DesignerUIManager.installLookAndFeelHandler(clonedViewFrame, disposables);
        
        // Activating this frame makes its wrapper the insertion target.
        installEditorActivator(clonedViewFrame, editorWrapper);

        clonedViewFrame.pack();
        GUIUtils.maximize(clonedViewFrame);
        clonedViewFrame.show();
    }
    
    private void installEditorActivator(Window window, final EditorWrapper editorWrapper) {
        window.addWindowListener(
            new WindowAdapter() {
                public void windowActivated(WindowEvent event) {
                    // There is no matching deactivation handler, so the value stays until another
                    // activator runs.
                    activeEditorWrapper = editorWrapper;
                }
            }
        );
    }
    
    private void installRootEditorActivator() {
        RootEditorActivator rootEditorActivator = new RootEditorActivator(this);
        JComponent rootEditorPane = (JComponent) rootEditorWrapper.getPane();
        
        rootEditorPane.addAncestorListener(rootEditorActivator);
        disposables.add(Disposal.ancestorListenerDisposal(rootEditorPane, rootEditorActivator));
    }
    
    public void dispose() {
        disposables.disposeAll();
    }
    
    public void importContentFromFile() {
        // Requires an item in the root editor; the text goes into the root even when a clone is
        // active.
        if (rootEditorWrapper.getEditedItem() == null) {
            return;
        }
        
        FileOperation.performFileOperation(
            (JFrame) Utils.getArbitraryParentFrame(),
            new FileOperation.LoadFileOperation() {
                public Object perform(InputStream inputStream, String filePath) throws IOException {
                    InputStreamReader reader = new InputStreamReader(inputStream);
                    
                    // Reads in 2048-character chunks until read reports end of stream; the reader
                    // decodes with the platform default charset.
                    char[] buf = new char[2048];
                    StringBuffer out = new StringBuffer(buf.length);
                    int readCount;
                    
                    while((readCount = reader.read(buf)) > 0) {
                        out.append(buf, 0, readCount);
                    }
                    
                    // Replaces the root document's whole text; the operation returns nothing to
                    // FileOperation.
                    rootEditorWrapper.setText(out.toString());
                    return null;
                }
            }
        );
    }
    
    public void exportContentToFile() {
        // Writes the root component's current text with the platform default charset; flush pushes
        // buffered characters to the stream before returning.
        FileOperation.performFileOperation(
            (JFrame) Utils.getArbitraryParentFrame(),
            new FileOperation.SaveFileOperation() {
                public Object perform(OutputStream outputStream, String filePath) throws IOException {
                    OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                    
                    writer.write(rootEditorWrapper.getText());
                    writer.flush();
                    
                    return null;
                }
            }
        );
    }
}
