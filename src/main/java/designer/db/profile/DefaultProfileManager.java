/*
 * Stores the global preferences tree as named profiles in a p_profiles table, with one CONTENT
 * BLOB per profile name. loadProfile and saveProfile each first make sure the table exists, then
 * ask the user for a profile name in a modal InputDialog built from a ComboInput over the PROFILES
 * model and checked by ProfileValidator. Loading offers a fixed choice, while saving also accepts
 * a typed new name. The chosen entity's CONTENT lob is then read into, or written from, the global
 * Preferences through the global PreferencesExchanger. closeProfile and updateProfile do nothing
 * here.
 */
package designer.db.profile;

import designer.db.DBContext;
import designer.db.SQLConstants;
import designer.util.Messages;
import designer.util.Utils;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;
import torn.util.ResourceManager;

/**
 * Default profile manager provides lookup and selection of single preference
 * entity to serve as ad-hoc preferences location.
 */
final class DefaultProfileManager extends ProfileManager {

  private final DBContext context;
  /**
   * Per instance, so each manager runs the CREATE TABLE attempt until it first succeeds or finds
   * the table already present; after that assertTableExists returns at once.
   */
  private boolean tableCreated = false;

  DefaultProfileManager(DBContext context) {
    this.context = context;
  }

  /**
   * Only prepares the table; any DBException becomes a ProfileException with a fixed message.
   */
  public void initProfile() throws ProfileException {
    try {
      assertTableExists(context.getConnection());
    } catch (DBException e) {
      throw new ProfileException("Błąd podczas inicjacji tabeli profilu");
    }
  }

  public void loadProfile() {
    // The icons are set through InputDialog's static setters before every prompt rather than once.
    torn.gui.input.InputDialog.setOkButtonIcon(ResourceManager.getIcon("basic/ok.gif"));
    torn.gui.input.InputDialog.setCancelButtonIcon(ResourceManager.getIcon("basic/cancel.gif"));

    try {
      assertTableExists(context.getConnection());
      // The combo is not editable, so the dialog value is the selected item of the PROFILES model,
      // which Utils.asEntity turns into the profile Entity.
      Entity eo = Utils.asEntity(torn.gui.input.InputDialog.getUserInput(
        Utils.getArbitraryParentFrame(),
        "Wybierz profil",
        "Wybierz profil, z którego\nzaładowane zostaną preferencje",
        new ComboInput(
          context.sortedComboBoxModel("PROFILES"),
          false
        ),
        new ProfileValidator()
      ));
      // A null result ends the load with the preferences untouched.
      if (eo == null) return;

      // The stored bytes are parsed as a preferences stream and applied to the global Preferences
      // instance.
      byte [] content = eo.getLob("CONTENT").getBytes();
      PreferencesExchanger.getGlobalInstance().loadPreferences(
        Preferences.getGlobalInstance(),
        new ByteArrayInputStream(content)
      );
    } catch (FileFormatException e) {
      Messages.showErrorMessage(
        null,
        "Błędny format pliku : "
        + e.getNestedException().getMessage()
      );
    } catch (DBException e) {
      Messages.showErrorMessage(null, e);
    } catch (IOException e) {
      Messages.showErrorMessage(null, e);
    }
  }

  public void saveProfile() {
    torn.gui.input.InputDialog.setOkButtonIcon(ResourceManager.getIcon("basic/ok.gif"));
    torn.gui.input.InputDialog.setCancelButtonIcon(ResourceManager.getIcon("basic/cancel.gif"));

    try {
      assertTableExists(context.getConnection());
      // The combo is editable, so ComboInput.getValue yields the editor text as a String; that is
      // why the cast holds and why a new name can be typed.
      String profile = (String) torn.gui.input.InputDialog.getUserInput(
        Utils.getArbitraryParentFrame(),
        "Zapisz profil",
        "Określ nazwę profilu, do którego\nzapisane zostaną bieżące preferencje",
        new ComboInput(
          context.sortedComboBoxModel("PROFILES"),
          true
        ),
        new ProfileValidator()
      );
      if (profile == null) return;

      Entity eo = context.container("PROFILES").getByKey(profile, false);
      // For an unknown name a row is created and committed first, so the lob write below has an
      // existing entity to target.
      if (eo == null) {
        eo = context.container("PROFILES").create(profile);
        context.commitChanges();
      }

      // Preferences are serialized in memory (4096 bytes is only the initial capacity; the buffer
      // grows), then written as the whole CONTENT lob and committed.
      ByteArrayOutputStream contents = new ByteArrayOutputStream(4096);
      PreferencesExchanger.getGlobalInstance().storePreferences(
        Preferences.getGlobalInstance(),
        contents
      );
      eo.getLob("CONTENT").putBytes(contents.toByteArray());
      context.commitChanges();
    } catch (DBException e) {
      // A database failure rolls back any pending change, such as a row created just above.
      context.rollbackChanges();
      Messages.showErrorMessage(null, e);
    } catch (IOException e) {
      Messages.showErrorMessage(null, e);
    }
  }

  public void closeProfile() {}

  public void updateProfile() {}

  /**
   * Tries the DDL and treats both success and the TABLE_ALREADY_EXIST error code as "table
   * present". Any other SQL error is rethrown as a DBException carrying only the error code. The
   * flag stays false in that case, so the next call tries again.
   */
  void assertTableExists(Connection conn) throws DBException {
    if (tableCreated) return;

    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.executeUpdate(
          "CREATE TABLE p_profiles (" +
          " name VARCHAR2(100) NOT NULL PRIMARY KEY," +
          " last_modified DATE," +
          " content BLOB" +
          " )"
        );
      } finally {
        // Closing in finally also covers the already-exists path, where executeUpdate throws.
        stmt.close();
      }
      tableCreated = true;
    } catch (SQLException e) {
      // Torn-ORACLE specific !
      if (e.getErrorCode() == SQLConstants.TABLE_ALREADY_EXIST) {
        tableCreated = true;
        return;
      }
      throw new DBException(new SQLException(
        "Nie można utworzyć tabeli na dane profili,\n"
        + "kod błędu : " + e.getErrorCode()
      ));
    }
  }

  /**
   * Rejects a null value or an empty string after showing an error message. Any other value
   * passes, including a non-String selected item.
   */
  static final class ProfileValidator implements torn.gui.input.InputValidator {

    public boolean validate(torn.gui.input.InputElement ie) {
      Object v = ie.getValue();
      if (v == null || "".equals(v)) {
        Messages.showErrorMessage(null, "Wpisz wartość.");
        return false;
      }
      return true;
    }
  }

  /**
   * Adapts a JComboBox to the InputElement interface that InputDialog drives.
   */
  static final class ComboInput
    extends JComboBox
    implements torn.gui.input.InputElement {

    ComboInput(ComboBoxModel m, boolean editable) {
      super(m);
      setEditable(editable);
    }

    public Component getComponent() { return this; }

    public Object getValue() {
      // When editable, the editor's current item is read, so text typed but not yet committed as
      // the selection still counts; it is returned as a String. When not editable, the selected
      // model item is returned unchanged.
      Object o = isEditable()? getEditor().getItem() : getSelectedItem();
      if (o == null) return null;
      return (isEditable())? o.toString() : o;
    }

    public void setValue(Object o) {
      setSelectedItem(o);
    }

    public void focus() { requestFocus(); }
  }
}
