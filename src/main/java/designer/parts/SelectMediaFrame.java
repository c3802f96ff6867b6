package designer.parts;

import designer.db.DBContext;
import designer.gui.Borders;
import designer.gui.GenericComponents;
import designer.gui.SmartTabbedPane;
import designer.select.SelectionFrame;
import designer.util.DataFormats;
import designer.util.FileOperation;
import designer.util.Messages;
import designer.util.Shared;
import designer.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.FileNameMap;
import java.net.URLConnection;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.acl.ComponentFactory;
import torn.acl.Editor;
import torn.acl.Selector;
import torn.acl.event.ItemSelectionEvent;
import torn.acl.event.ItemSelectionListener;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.bo.tools.DatabaseTime;
import torn.bo.types.LobHandler;
import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldAccessMethod;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.img.ImageViewer;
import torn.gui.input.InputDialog;
import torn.util.Property;
import torn.util.ResourceManager;

/** Okno wyboru mediów, pozwala przeglądać obiekty <code>MEDIA</code>
  * i wybierać je (metoda <code>select()</code>).
  */
public class SelectMediaFrame extends SelectionFrame
{
  /**
   * Name of the LOB slot holding the media bytes, chosen once in the constructor from the database
   * kind; every content read and write goes through it.
   */
  private final Object contentSlotId;

  // Akcje dla menu i przycisków:
  private Action action_putImage = new GenericAction
    (
      "Zmie\u0144 zawarto\u015b\u0107",
      new Property("ShortDescription", "Wczytaj obiekt z pliku lokalnego i wy\u015blij do bazy"),
      new Property("SmallIcon", ResourceManager.getIcon("small/data-store.gif")),
      new MethodInvocation(this, "putImage")
    );

  private Action action_getImage = new GenericAction
    (
      "Eksportuj zawarto\u015b\u0107",
      new Property("ShortDescription", "Zapisz zawarto\u015b\u0107 obiekt do lokalnego pliku"),
      new Property("SmallIcon", ResourceManager.getIcon("small/data-extract.gif")),
      new MethodInvocation(this, "getImage")
    );

  private Action action_selectImage = new GenericAction
    ("&Wybierz", new Property("SmallIcon", ResourceManager.getIcon("basic/ok.gif")), new MethodInvocation(this, "selectImage"));

  private Action action_cancel = new GenericAction
    ("&Anuluj", new Property("SmallIcon", ResourceManager.getIcon("basic/cancel.gif")), new MethodInvocation(this, "close"));

  private Action action_refresh = new GenericAction
    ("Od\u015bwie\u017c obiekt", new MethodInvocation(this, "refresh"));

  /** Selektor służący do wyboru typu mediów.
    */
  private final Selector mediaTypeSelector;

  /** Selektor służący do wyboru mediów.
    */
  private final Selector mediaSelector;

  /** Komponent do podglądu obrazka.
    */
  private final ImageViewer imageViewer = new ImageViewer();

  /** Kontekst, z którego korzysta okno.
    */
  private final DBContext context;

  // Flagi informujące, czy:
  // -1. podgląd obrazka wymaga uaktualnienia,
  // -2. obrazek powinien być od razu uaktualniony (widoczna jest zakładka podglądu).
  private boolean imageNeedsUpdate = false;
  private boolean instantImageUpdate = false;

  private JMenuBar createMenuBar()
  {
    return GUIUtils.createMenuBar
    (
      new Object[]
      {
        new Object[]
        {
          "&Operacje",
          action_putImage,
          action_getImage,
          action_selectImage,
          "-",
          action_refresh
        },
      }
    );
  }

  public SelectMediaFrame(DBContext context)
  {
    super("Media");
    this.context = context;

    // Kolumna z zawartością zależy od rodzaju bazy:
    this.contentSlotId = (context.isJPalio()) ? "CONTENT" : "CONTENT_BLOB";
    
    // The type selector must exist before the media selector, which cascades from it and reads the
    // field during construction.
    mediaTypeSelector = createMediaTypeSelector();
    // The media selector must be built before createMediaEditor, which is called below and binds
    // the editor to it.
    mediaSelector = createMediaSelector();

    setJMenuBar(createMenuBar());

    // Akcje importu i eksportu są nieaktywne do czasu wybrania elementu:
    action_getImage.setEnabled(false);
    action_putImage.setEnabled(false);

    // Nasłuchiwanie zmian zaznaczenia:
    mediaSelector.addItemSelectionListener
    (
      new ItemSelectionListener()
      {
        public void selectedItemChanged(ItemSelectionEvent event)
        {
          mediaSelectionChanged();
        }
      }
    );

    // Ustawianie widoku jako całości:
    setContentPane(Utils.centerSouthPane
    (
      GenericComponents.createSelectorEditorPane
      (
        mediaSelector,
        createMediaEditor(), 0.4f
      ),
      createButtonBar()
    ));

    pack();
  }

  /** Tworzy pasek z przyciskami wyboru i anulowania.
   */
  private Component createButtonBar()
  {
    ButtonPane pane = GUIUtils.createButtonBar(true, new Object[] {action_selectImage, action_cancel});
    pane.setAllButtonsHaveEqualSize(true);
    pane.setBorder(Borders.empty6Pixels);
    return pane;
  }

  /** Tworzy selektor typu mediów.
   *
   *  @return obiekt selektora.
   */
  private Selector createMediaTypeSelector()
  {
    // The type table name also depends on the database kind, like contentSlotId.
    String typetableId = (context.isJPalio()) ? "TREE_TYPES" : "MEDIA_TYPES";

    return GenericComponents.createDefaultTypeTreeSelector
    (
      context, typetableId, "Wszystkie typy medi\u00f3w", false
    );
  }

  /** Tworzy selektor mediów.
   *
   *  @return obiekt selektora.
   */
  private Selector createMediaSelector()
  {
    Perspective perspective = context.container("MEDIA").createFilteredPerspective(null, true);
    MethodInvocation creater = new MethodInvocation(this, "createElement");

    return GenericComponents.createVerticallySplitCascadeSelector
    (
      mediaTypeSelector,
      GenericComponents.createDefaultTableDetailSelector
      (
        context, "MEDIA", perspective, mediaTypeSelector, null, creater
      ),
      GenericComponents.genericSelectorCascadeHandler
      (
        context, "MEDIA", perspective, getDisposables())
    );
  }

  /** Tworzy edytor mediów.
    *
    * @return obiekt edytora z zakładkami właściwości i podglądu.
    */
  private Editor createMediaEditor()
  {
    Editor editor = GenericComponents.createDefaultEntityEditor
    (
      context, mediaSelector,
      GenericComponents.createFormEditorModule("W\u0142a\u015bciwo\u015bci", context, createForm()),
      new Action[]{action_putImage, action_getImage}
    );

    // Rozmiary podglądu obrazka:
    imageViewer.setMinimumSize(new Dimension(0, 0));
    imageViewer.setPreferredSize(new Dimension(500, 400));
    imageViewer.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

    JTabbedPane pane = new SmartTabbedPane();
    pane.addTab("W\u0142a\u015bciwo\u015bci", editor.getPane());
    pane.addTab("Podgl\u0105d", imageViewer);

    // Obsługa zmiany zakładki:
    pane.addChangeListener(
      new ChangeListener()
      {
        public void stateChanged(ChangeEvent event)
        {
          // Index 1 is the preview tab, the second one added in this method; reordering the tabs
          // must keep this index in step.
          instantImageUpdate = (pane.getSelectedIndex() == 1);
          if (imageNeedsUpdate && instantImageUpdate)
          {
            // A deferred update is redrawn from the entity currently selected, so bytes passed to
            // showImage(entity, bytes) while the preview was hidden are not reused here; they are
            // read back from the LOB instead.
            showImage((Entity)mediaSelector.getSelectedItem());
          }
        }
      }
    );

    // Zastąpienie komponentu edytora:
    return ComponentFactory.replaceEditorPane(editor, pane);
  }

  /** Metoda wywoływana przy tworzeniu nowego elementu.
    * @return utworzony obiekt lub null.
    */
  public Object createElement()
  {
    // Nowy element wymaga wybranej kategorii:
    Object object = mediaTypeSelector.getSelectedItem();
    if (!(object instanceof Entity))
    {
      Messages.showErrorMessage(mediaSelector.getPane(), "Wybierz kategori\u0119.");
      return null;
    }

    String name = InputDialog.getUserInput(mediaSelector.getPane(), "Podaj nazw\u0119");
    if (name == null)
    {
      return null;
    }

    Entity entity;
    try
    {
      entity = context.container("MEDIA").create();
      entity.getRef("TYPE").set((Entity)object);
      entity.setField("NAME", name);
      entity.setField("LAST_UPDATED", DatabaseTime.getApproxDatabaseTime());
      entity.setField("DOC_SIZE", BigInteger.ZERO);
      // A placeholder type is stored so the record is complete before any file is chosen.
      Utils.setMIMEType(context, entity, "unknown", "unknown");
      // The new record is committed before the file dialog opens; if the user cancels or the
      // upload fails, the empty record with size zero stays in the database.
      context.commitChanges();
    }
    catch (DBException e)
    {
      context.rollbackChanges();
      Messages.showErrorMessage(this, e);
      return null;
    }

    // Wczytanie zawartości z pliku:
    try
    {
      storeImageFromFile(entity);
    }
    catch (DBException e)
    {
      // The record already committed above is not removed when storing the content fails.
      Messages.showErrorMessage(this, e);
      return null;
    }

    return entity;
  }

  /** Aktualizuje zawartość wybranego obiektu, wczytując ją z pliku w lokalnym
    * systemie plików.
    */
  public void putImage()
  {
    // Pobiera zaznaczony obiekt:
    Entity entity = (Entity)mediaSelector.getSelectedItem();
    if (entity != null)
    {
      try
      {
        // Wczytuje nową zawartość:
        byte[] bytes = storeImageFromFile(entity);

        // Jeśli wybrano plik, pokazuje nowy obrazek:
        if (bytes != null)
        {
          showImage(entity, bytes);
        }
      }
      catch (DBException e)
      {
        Messages.showErrorMessage(this, e);
      }
    }
  }

  /** Eksportuje zawartość wybranego obiektu.
    */
  public void getImage()
  {
    Entity entity = (Entity)mediaSelector.getSelectedItem();
    if (entity != null)
    {
      try
      {
        saveImageToFile(entity);
      }
      catch (DBException e)
      {
        Messages.showErrorMessage(this, e);
      }
    }
  }

  /** Wczytuje zawartość z wybranego pliku i zapisuje ją w bazie.
    * @return wczytane dane lub null, jeśli nie wybrano pliku.
    */
  private byte[] storeImageFromFile(final Entity entity) throws DBException
  {
    final String[] loadedMimeType = new String[1];
    final String[] loadedFileName = new String[1];
    byte[] bytes = null;

    bytes = (byte[])FileOperation.performFileOperation
    (
      this, new FileOperation.LoadFileOperation()
      {
        public Object perform(InputStream in, String filename) throws IOException
        {
          loadedFileName[0] = filename;
          // Reads to the end of the file, whatever available() reports.
          byte[] bytes = in.readAllBytes();

          // Próbuje ustalić typ MIME pliku:
          FileNameMap map = URLConnection.getFileNameMap();
          String mime = map.getContentTypeFor(filename);

          try
          {
            if (mime == null)
            {
              // Only consulted when the file name gives no type; the sniffing reads from an
              // in-memory copy so the file stream is not touched.
              mime = URLConnection.guessContentTypeFromStream
              (
                new ByteArrayInputStream(bytes)
              );
            }
          }
          catch (IOException e)
          {
          // Ignoruj
          }

          // Single-element arrays carry the MIME type and file name out of the anonymous class,
          // since locals it captures must be final.
          loadedMimeType[0] = mime;
          return bytes;
        }
      }
    );

    // Jeśli wybrano plik:
    if (bytes != null)
    {
      try
      {
        // Zapis rozmiaru, typu MIME, nazwy pliku i czasu modyfikacji:
        entity.setField("DOC_SIZE", BigInteger.valueOf(bytes.length));
        // When no MIME type could be determined, the previous type is kept instead of being
        // cleared.
        if (loadedMimeType[0] != null)
          Utils.setMIMEType(context, entity, loadedMimeType[0], loadedMimeType[0]);
        if (loadedFileName[0] != null)
          entity.setField("FILE_NAME", loadedFileName[0]);
        entity.setField("LAST_UPDATED", DatabaseTime.getApproxDatabaseTime());
        // Metadata is committed before the bytes, so if storing them fails the size, type and
        // name already describe the new file.
        context.commitChanges();
        // Zapis zawartości:
        entity.getLob(contentSlotId).putBytes(bytes);
        context.commitChanges();
      }
      catch (DBException e)
      {
        context.rollbackChanges();
        // A rollback discards only what is not committed yet; the exception still reaches the
        // caller, which shows it.
        throw e;
      }
    }
    // Null means the file dialog was cancelled; callers use it to skip the preview refresh.
    return bytes;
  }

  /** Eksportuje zawartość obiektu do lokalnego systemu plików.
    */
  private void saveImageToFile(final Entity image) throws DBException
  {
    // The save callback may only throw IOException, so a DBException is returned as the result and
    // rethrown here.
    DBException e = (DBException)FileOperation.performFileOperation
    (
        this, null, (String)image.getField("FILE_NAME"), new FileOperation.SaveFileOperation()
        {
          public Object perform(OutputStream out, String filename) throws IOException
          {
            try
            {
              out.write(image.getLob(contentSlotId).getBytes());
            }
        catch (DBException e)
        {
          return e;
            }
            return null;
          }
        }
    );
    if (e != null)
      throw e;
  }

  /** Jest wywoływana przy zmianie zaznaczenia. Uaktualnia dostępność akcji
    * oraz podgląd obrazka.
    */
  public void mediaSelectionChanged()
  {
    Object selected = mediaSelector.getSelectedItem();
    action_getImage.setEnabled(selected != null);
    action_putImage.setEnabled(selected != null);

    if (selected == null)
    {
      showImage(null);
    }
    else
    {
      try
      {
        Entity media = (Entity)selected;
        String mime = Utils.getMIMEType(context, media);
        // Only types starting with "image" get a preview; anything else clears the viewer.
        if ((mime != null) && (mime.startsWith("image")))
        {
          showImage(media);
        }
        else
        {
          showImage(null);
        }
      }
      catch (DBException e) {
        showImage(null);
        Messages.showErrorMessage(this, e);
      }
    }
  }

  /** Zwraca obrazek powiązany z podanym obiektem logicznym.
    */
  private Image getImageFor(Entity entity)
  {
    if (entity == null)
      return null;

    try
    {
      byte[] bytes = entity.getLob(contentSlotId).getBytes();
      return Toolkit.getDefaultToolkit().createImage(bytes);
    }
    catch (DBException e)
    {
      return null;
    }
  }

  /** Pokazuje obrazek podanego elementu lub odkłada to do czasu wybrania
    * zakładki podglądu.
    */
  private void showImage(Entity entity)
  {
    // Loading the bytes is deferred while the preview tab is hidden; only the flag is set, and the
    // tab listener redraws when the preview tab becomes visible.
    if (!instantImageUpdate)
    {
      imageNeedsUpdate = true;
    }
    else
    {
      Image image = getImageFor(entity);
      imageViewer.setImage(image);
      imageNeedsUpdate = false;
    }
  }

  /** Pokazuje obrazek na podstawie przekazanych danych lub odkłada to do czasu
    * wybrania zakładki podglądu.
    */
  private void showImage(Entity entity, byte[] bytes)
  {
    if (!instantImageUpdate)
    {
      imageNeedsUpdate = true;
    }
    else
    {
      Image image = Toolkit.getDefaultToolkit().createImage(bytes);
      imageViewer.setImage(image);
      imageNeedsUpdate = false;
    }
  }

  /** Wybiera aktualnie zaznaczony obiekt.
    */
  public void selectImage()
  {
    Entity entity = (Entity)mediaSelector.getSelectedItem();
    if (entity != null)
    {
      String mime;
      try
      {
        mime = Utils.getMIMEType(context, entity);
      }
      catch (DBException e)
      {
        // "?" does not start with "image", so a failed lookup returns the whole entity.
        mime = "?";
      }

      if (mime != null && mime.startsWith("image"))
      {
        String name = (String)entity.getField("NAME");
        Object id = entity.getKey();
        // The size comes from the selected medium's own image, read from its content.
        Image image = getImageFor(entity);
        // ImageIcon waits for the image to load, so the width and height are final; -1 means the
        // content is not an image that can be read.
        ImageIcon icon = (image == null) ? null : new ImageIcon(image);

        if (icon == null || icon.getIconWidth() < 0)
        {
            Messages.showInfoMessage(this, "Nie mo\u017cna okre\u015bli\u0107 rozmiaru obrazka");
            // Width and height 0 mean the size is unknown.
            select(new ImageInfo(name, id, 0, 0));
        }
        else
        {
          select(new ImageInfo(name, id, icon.getIconWidth(), icon.getIconHeight()));
        }
      }
      else
      {
        // Nie obrazek, zwraca cały obiekt:
        select(entity);
      }
    }
  }

  /** Czyści pamięć podręczną danych LOB i odświeża podgląd bieżącego elementu.
    */
  public void refresh()
  {
    // Clearing the shared LOB cache forces the content to be read again from the database before
    // the preview is redrawn.
    LobHandler.getLobCache().clear();
    mediaSelectionChanged();
  }

  /** Tworzy formularz dla edycji obiektu logicznego <code>MEDIA</code>.
    */
  private Form createForm()
  {
    StandardForm form = new StandardForm();

    form.addStringField("ID", "ID", 34);
    form.addStringField("NAME", "Nazwa", 2);
    // Typ MIME:
    if (context.isJPalio())
    {
      Shared.addChoiceField(context, form, "MIME_TYPE", "Typ MIME", "MIME_TYPES", false);
    }
    else
    {
      form.addStringField("MIME_TYPE", "Typ MIME", 2);
    }

    form.addStringField("FILE_NAME", "Nazwa pliku", 0);
    form.addTextAreaField
    (
      "DESCRIPTION", "Opis", 4,
      1152
    );

    form.addSimpleDateField
    (
      "LAST_UPDATED", "Ostatnia modyfikacja",
      DataFormats.longDateFormat,
      StandardForm.READ_ONLY
    );
    form.setControlWidthPreferences("LAST_UPDATED", -1, 120, 120);

    form.addStringField
    (
      "DOC_SIZE", "Rozmiar",
      StandardForm.READ_ONLY
    );

    // Rozmiar wyświetlany w czytelnej postaci:
    class DocSizeHandler implements FieldAccessMethod
    {
      Object value;

      public void set(FormField field, Object object)
      {
        // The raw number is kept for get, because the field shows only formatted text; for example
        // a size of 2048 is shown through Utils.formatBytes.
        value = object;
        field.setContentsImpl(object == null ? null : Utils.formatBytes(((Number)object).doubleValue()));
      }

      public Object get(FormField field)
      {
        return value;
      }
    };

    DocSizeHandler handler = new DocSizeHandler();
    form.setFieldGetMethod("DOC_SIZE", handler);
    form.setFieldSetMethod("DOC_SIZE", handler);

    form.setControlWidthPreferences("DOC_SIZE", -1, 120, 120);

    // Zmiana nazwy pliku lub typu MIME uaktualnia czas modyfikacji:
    form.addFormListener(new FormAdapter()
    {
      public void dataChanged(FormEvent event)
      {
        // Only edits made by the user refresh the timestamp; values loaded into the form do not.
        if (event.isUserAction())
        {
          try
          {
            if (event.getFieldId().equals("FILE_NAME") || event.getFieldId().equals("MIME_TYPE"))
            {
              form.setField("LAST_UPDATED", DatabaseTime.getApproxDatabaseTime());
            }
          }
          catch (DBException e)
          {
            // Ignoruj
          }
        }
      }
    });

    // Walidatory:
    form.addFieldValidator("NAME", FieldValidators.notNull());
    form.addFieldValidator("NAME", FieldValidators.maxChars(100));
    form.addFieldValidator("FILE_NAME", FieldValidators.maxChars(100));
    
    if (context.isJPalio())
    {
      form.addFieldValidator("MIME_TYPE", FieldValidators.notNull());
    }
    else
    {
      form.addFieldValidator("MIME_TYPE", FieldValidators.notNull());
      form.addFieldValidator("MIME_TYPE", FieldValidators.maxChars(40));
    }

    return form;
  }
  
  public Dimension getPreferredSize()
  {
    return new Dimension(800,600);
  }
  
}
