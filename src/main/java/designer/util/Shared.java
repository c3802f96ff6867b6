/*
 * Builds shared Swing selection widgets for forms and tables: "..." buttons, choice fields, cell
 * editors and popup proxies that open selection frames for entities of a given type within a
 * DBContext. Selection frames are pooled through WindowPopupManager under names made of a
 * per-context prefix plus a type key. getPoolName assigns the prefix and registers all pools for a
 * context the first time that context is used, and the static context listener unregisters them
 * and drops the cache entry when the context is removed. The set of pool keys depends on
 * context.isJPalio(), so registerWindowPools and unregisterWindowPools must list the same keys.
 */
package designer.util;

import designer.Application;
import designer.db.ContextListener;
import designer.db.DBContext;
import designer.db.EntityPlaceholder;
import designer.main.Navigation;
import designer.select.CategorizedSelectionFrame;
import designer.select.EditableListSelectionFrame;
import designer.select.SelectionFrame;
import designer.select.TreeSelectionFrame;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.ListModel;
import javax.swing.table.TableCellEditor;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.dynamic.LazyValue;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;
import torn.gui.input.InputValidator;
import torn.util.GenericActionListener;

/**
 * <p>Klasa zawiera gotowe metody realizujące typowe, współdzielone elementy interfejsu użytkownika.</p>
 *
 */

public class Shared {

  /**
   * Maps each DBContext to its pool-name prefix. An entry exists from the first getPoolName call
   * for that context until the context is removed.
   */
  private static final HashMap poolCache=new HashMap();
  /**
   * Makes prefixes distinct: the first context gets "context#0:", the next "context#1:". It is
   * never reset, so a context that is added again after removal gets a new prefix.
   */
  private static int contextCounter=0;

  static {
    // Registered once, when the class loads; only context removal needs handling, so the other two
    // callbacks are empty.
    Application.addContextListener(new ContextListener() {
      public void contextAdded(DBContext context) { }
      public void contextRemoved(DBContext context) {
        // Only contexts that have requested a pool have a prefix, so a removed context that never
        // did is skipped and nothing is unregistered for it.
        String poolName=(String)poolCache.get(context);
        if (poolName!=null) {
          unregisterWindowPools(context,poolName);
          poolCache.remove(context);
        }
      }
      public void activeContextChanged(DBContext oldContext, DBContext newContext) { }
    });
  }

  /**
   * Domyślne ustawienia dla pola wyboru obiektu.
   */

  public static void addObjectSelectionField(final DBContext context, final StandardForm form, final Object field, String label, 
                                             final LazyValue lazyPopup) {
    addObjectSelectionField(context,form,field,label,lazyPopup,0);
  }

  public static void addObjectSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                             final LazyValue lazyPopup, int managerIndex) {
    addSelectionField(context,"OBJECTS",form,field,label,lazyPopup,0);
  }

  /**
   * Domyślne ustawienia dla pola wyboru ulepszacza/źródła danych.
   */

  public static void addSourceSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                             final LazyValue lazyPopup) {
    addSourceSelectionField(context,form,field,label,lazyPopup,0);
  }

  public static void addSourceSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                             final LazyValue lazyPopup, int managerIndex) {
    addSelectionField(context,"SOURCES",form,field,label,lazyPopup,0);
  }

  /**
   * Domyślne ustawienia dla pola wyboru strony.
   */

  public static void addPageSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                           final LazyValue lazyPopup) {
    addPageSelectionField(context,form,field,label,lazyPopup,0);
  }

  public static void addPageSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                           final LazyValue lazyPopup, int managerIndex) {
    addSelectionField(context,"PAGES",form,field,label,lazyPopup,0);
  }

  /**
   * Domyślne ustawienia dla pola wyboru typu MIME.
   */

  public static void addMimeTypeSelectionField(final DBContext context, final StandardForm form, final Object field, String label,
                                               final LazyValue lazyPopup, int managerIndex) {
    addSelectionField(context,"MIME_TYPES",form,field,label,lazyPopup,0);
  }

  /**
   * Unlike createChoiceButton, the frame comes from lazyPopup rather than from a pool, and the
   * combo box lists context.sortedListModel(type) with a "(Brak)" entry for no selection.
   */
  private static void addSelectionField(final DBContext context, final Object type, final StandardForm form,
                                        final Object field, String label, final LazyValue lazyPopup, int managerIndex) {
    final JButton choiceButton=new JButton("  ...  ");
    choiceButton.setRequestFocusEnabled(false);
    choiceButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        // konstrukcja okna SelectionFrame

        SelectionFrame frame=(SelectionFrame)lazyPopup.get();
        // Set on every click, so whichever frame lazyPopup returns writes the chosen object into
        // this form's field through setFieldAsUser.
        frame.setSelectionDelegate(new SelectionDelegate() {
          public void objectSelected(Object object) { form.setFieldAsUser(field,object); }
        });
        // Positions the frame over the button before showing it.
        GUIUtils.centerOn(frame,choiceButton);
        frame.show();
      }
    });

    FormUtils.addChoiceFieldWithNullOption(form,field,label,context.sortedListModel(type),"(Brak)",choiceButton,managerIndex);
  }

  /**
   * Tworzy przycisk "..." wywołujący okno wyboru obiektu.
   */

  public static Component createChoiceButton(DBContext context, final Object type, final Form form, final Object fieldId) {
    // Adapts the form into a delegate and a getter: a selection is written with setFieldAsUser,
    // and the field's current value is read so the frame can preselect it.
    return createChoiceButton(context,type,new SelectionDelegate() {
      public void objectSelected(Object object) { form.setFieldAsUser(fieldId,object); }
    },new Getter() {
      public Object get() { return form.getField(fieldId); }
    });
  }
  
  public static Component createChoiceButton(DBContext context, final Object type, final SelectionDelegate selectionDelegate,
                                              final Getter selectedElementGetter) {
    final JButton choiceButton=new JButton("  ...  ");
    choiceButton.setRequestFocusEnabled(false);

    // The pool is chosen by context and type. Pooled windows are reused, so prepareWindow rebinds
    // the delegate, the preselected object and the parent every time a window is handed out for
    // this button.
    final WindowPopupProxy proxy=WindowPopupManager.poolWindows(getPoolName(context,type),new WindowPopupHandler() {
      public void prepareWindow(Window window) {
        SelectionFrame frame=(SelectionFrame)window;
        frame.setSelectionDelegate(selectionDelegate);
        // The getter's value is cast to Entity, so it must return an Entity or null; anything else
        // throws ClassCastException.
        frame.setSelectedObject((Entity)selectedElementGetter.get());
        frame.setParentFrameFromComponent(choiceButton);
        GUIUtils.centerOn(frame,choiceButton);
      }
    });
    // Clicks are forwarded to the proxy through a listener that is given the method name
    // popupWindow.
    choiceButton.addActionListener(new GenericActionListener(proxy,"popupWindow"));
    return choiceButton;
  }

  /**
   * Dodaje pole wyboru dla obiektu.
   */

  public static void addChoiceField(final DBContext context, final StandardForm form, final Object field, String label, Object type,
                                    boolean nullable) {
    // Fields holding OBJECTS or PAGES also get a navigation hyperlink to OBJECT_MANAGER.
    if ("OBJECTS".equals(type) || "PAGES".equals(type))
      Navigation.hyperlink(form,"OBJECT_MANAGER",field);
    ListModel model=context.sortedListModel(type);
    if (nullable) {
      // When nullable is true, the combo box model is built from the list with an
      // EntityPlaceholder over it, and the button is added with index 2. Otherwise FormUtils adds
      // the field with a "(Brak)" entry and index 0.
      form.addChoiceField(field,label,DataModels.createComboBoxModel(model,new EntityPlaceholder(model)),createChoiceButton(context,type,form,field),2);
    }
    else FormUtils.addChoiceFieldWithNullOption(form,field,label,model,"(Brak)",createChoiceButton(context,type,form,field),0);
  }

  /**
   * Tworzy edytor wyboru z użyciem standardowego okna wyboru.
   */

  public static TableCellEditor createPopupCellEditor(DBContext context, final Object type) {
    // No handler is passed, so pooled frames reach the cell editor without being prepared here.
    return new SelectionFramePopupCellEditor(WindowPopupManager.poolWindows(getPoolName(context,type),null));
  }

  /**
   * Zwraca proxy okna wyboru obiektu danego rodzaju.
   */

  public static WindowPopupProxy getSelectionFramePopupProxy(DBContext context, final Object type, final Component parent, final SelectionDelegate selectionDelegate) {
    // Works like createChoiceButton but with no preselected object; parent serves both as the
    // frame's owner and as the point it is centered on.
    return WindowPopupManager.poolWindows(getPoolName(context,type),new WindowPopupHandler() {
      public void prepareWindow(Window window) {
        SelectionFrame frame=(SelectionFrame)window;
        frame.setSelectionDelegate(selectionDelegate);
        frame.setParentFrameFromComponent(parent);
        GUIUtils.centerOn(frame,parent);
      }
    });
  }

  /*---------------------------------------------------------------------------
    Interfejs wewnętrzny
   ---------------------------------------------------------------------------*/

  private static String getPoolName(DBContext context, Object type) {
    // Example: the first call for context A with type "PAGES" stores "context#0:", registers all
    // of A's pools under that prefix and returns "context#0:PAGES". Later calls for A reuse the
    // prefix.
    String poolName=(String)poolCache.get(context);
    if (poolName==null) {
      poolName="context#"+(contextCounter++)+":";
      poolCache.put(context,poolName);
      // Registration runs before the name is returned, so the pool already exists when the caller
      // passes the name to poolWindows.
      registerWindowPools(context,poolName);
    }
    return poolName+type;
  }

  /**
   * Rejestruje fabryki obiektów okien wyboru.
   */

  private static void registerWindowPools(DBContext context, String poolName) {
    // Each factory is given the frame class and the constructor arguments: the context and the
    // type key, plus the category type key for categorized frames. In this branch PAGES and
    // OBJECTS share TREE_TYPES as their categories, and a MIME_TYPES pool is added. The other
    // branch has separate PAGE_TYPES, OBJECT_TYPES and MEDIA_TYPES and no MIME_TYPES pool.
    if (context.isJPalio()) {
      WindowPopupManager.registerWindowPool(poolName+"TREE_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"TREE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"PAGES",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"PAGES","TREE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"OBJECTS",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"OBJECTS","TREE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"SOURCE_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"SOURCE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"SOURCES",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"SOURCES","SOURCE_TYPES" }));

      // Uses the editable frame defined below, whose constructor takes (DBContext, Object) to
      // match these arguments.
      WindowPopupManager.registerWindowPool(poolName+"MIME_TYPES",
                                            Dynamic.factory(MIMETypeSelectionFrame.class,new Object[] { context,"MIME_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"ROLES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"ROLES" }));
    }
    else {
      WindowPopupManager.registerWindowPool(poolName+"PAGE_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"PAGE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"OBJECT_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"OBJECT_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"MEDIA_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"MEDIA_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"PAGES",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"PAGES","PAGE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"OBJECTS",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"OBJECTS","OBJECT_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"SOURCE_TYPES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"SOURCE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"SOURCES",
                                            Dynamic.factory(CategorizedSelectionFrame.class,new Object[] { context,"SOURCES","SOURCE_TYPES" }));

      WindowPopupManager.registerWindowPool(poolName+"ROLES",
                                            Dynamic.factory(TreeSelectionFrame.class,new Object[] { context,"ROLES" }));
    }
  }

  /**
   * Must mirror registerWindowPools key for key. context.isJPalio() has to give the same answer as
   * it did at registration, or the names removed will not match the names registered.
   */
  private static void unregisterWindowPools(DBContext context, String poolName) {
    if (context.isJPalio()) {
      WindowPopupManager.unregisterWindowPool(poolName+"TREE_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"PAGES");
      WindowPopupManager.unregisterWindowPool(poolName+"OBJECTS");
      WindowPopupManager.unregisterWindowPool(poolName+"SOURCE_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"SOURCES");
      WindowPopupManager.unregisterWindowPool(poolName+"MIME_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"ROLES");
    }
    else {
      WindowPopupManager.unregisterWindowPool(poolName+"PAGE_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"OBJECT_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"MEDIA_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"PAGES");
      WindowPopupManager.unregisterWindowPool(poolName+"OBJECTS");
      WindowPopupManager.unregisterWindowPool(poolName+"SOURCE_TYPES");
      WindowPopupManager.unregisterWindowPool(poolName+"SOURCES");
      WindowPopupManager.unregisterWindowPool(poolName+"ROLES");
    }
  }

  /*---------------------------------------------------------------------------
    Wewnętrzne okna dialogowe
   ---------------------------------------------------------------------------*/

  public static class MIMETypeSelectionFrame extends EditableListSelectionFrame {

    public MIMETypeSelectionFrame(DBContext context, Object type) {
      super(context,type);
    }

    /**
     * The form has two string fields of width 8, with focus starting on NAME. createNewItem and
     * editItem each build a fresh form.
     */
    private Form createMIMETypeEditForm() {
      StandardForm form=new StandardForm();
      form.addStringField("NAME","Nazwa",8);
      form.addStringField("VALUE","Warto\u015b\u0107",8);
      form.setDefaultField("NAME");
      return form;
    }

    /**
     * The validator rejects input while either field is null and shows an error message. It checks
     * only for null, not for content.
     */
    private InputValidator createValidator(final Form form) {
      return new InputValidator() {
        public boolean validate(InputElement input) {
          if (form.getField("NAME")==null || form.getField("VALUE")==null) {
            Messages.showErrorMessage(null,"Nale\u017cy wype\u0142ni\u0107 oba pola.");
            return false;
          }
          return true;
        }
      };
    }

    /**
     * Returns null when the dialog returns null, and in that case no entity is created. An entity
     * is created in the MIME_TYPES container only after the input has been accepted.
     */
    protected Entity createNewItem() throws DBException {
      Form form=createMIMETypeEditForm();
      if (InputDialog.getUserInput(this,"Nowy typ MIME",InputElements.createFormInput(form),
                                   createValidator(form))==null) return null;
      // context is inherited from the superclass and is the same context that the constructor
      // received.
      Entity entity=context.container("MIME_TYPES").create();
      entity.setField("NAME",form.getField("NAME"));
      entity.setField("VALUE",form.getField("VALUE"));
      return entity;
    }

    /**
     * The given entity is changed in place and then returned. If the dialog returns null, the
     * method returns null and the entity keeps its old values, because its fields are set only
     * after the dialog.
     */
    protected Entity editItem(Entity entity) throws DBException {
      Form form=createMIMETypeEditForm();
      // Prefills the form with the entity's current values so the user edits them rather than
      // typing them again.
      form.setField("NAME",entity.getField("NAME"));
      form.setField("VALUE",entity.getField("VALUE"));

      if (InputDialog.getUserInput(this,"Nowy typ MIME",InputElements.createFormInput(form),
                                   createValidator(form))==null) return null;
      entity.setField("NAME",form.getField("NAME"));
      entity.setField("VALUE",form.getField("VALUE"));
      return entity;
    }
  }
}
