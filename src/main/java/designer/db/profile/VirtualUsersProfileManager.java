/*
 * Keeps one preferences profile per logged-in user in p_designer_users, keyed by the context's
 * user login. initProfile makes sure the table exists and offers to create a missing user row; if
 * the user declines, it throws ProfileException, and otherwise it may load the profile
 * automatically. loadProfile and saveProfile move the USER_PROFILE lob between the database and
 * the global Preferences without any dialog. Settings under /profile-management control automatic
 * loading on login (load-on-login) and saving in closeProfile (save-on-logout).
 */
package designer.db.profile;

import designer.db.DBContext;
import designer.db.SQLConstants;
import designer.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

/**
 * This profile manager stores designer's profile as the 
 * attribute of the entity from the DESIGNER_USERS entity container.
 * Profile referenced by user's login name.
 *
 * <pre>
 * <code>
 * (ddl pseudocode)
 * p_designer_users
 * (
 *  user_login VARCHAR2(100) NOT NULL PRIMARY KEY,
 *  user_profile BLOB,
 *  last_modified DATE
 * )
 * </code>
 * </pre>
 *
 */
final class VirtualUsersProfileManager extends ProfileManager {

  private static final Preferences profileManagementPreferences =
    Preferences.getGlobalInstance().node("/profile-management");

  /**
   * Static, so it is shared by every instance in the JVM: with "on-first-login", at most one
   * automatic load happens across all contexts.
   */
  private static boolean profileAutoLoaded = false;

  private final DBContext context;
  /**
   * Per instance: set once the CREATE TABLE succeeds or reports that the table already exists, so
   * later calls skip the DDL.
   */
  private boolean tableCreated = false;

  VirtualUsersProfileManager(DBContext context) {
    this.context = context;
  }

  public void initProfile() throws ProfileException {
    try {
      assertTableExists(context.getConnection());
      final String uname = context.getUserLogin();
      context.container("DESIGNER_USERS").getByKey(uname, false);

      // A missing row is created only after the user confirms, and it is committed at once; on
      // failure the change is rolled back and reported as a ProfileException.
      if (context.container("DESIGNER_USERS").getByKey(uname, false) == null) {
        if (!Messages.confirm(
          null,
          "Nie istnieje użytkownik " + uname + ", utworzyć ?"
        )) {
          throw new ProfileException("Brak użytkownika : " + uname);
        }
        try {
          context.container("DESIGNER_USERS").create(uname);
          context.commitChanges();
        } catch (DBException e) {
          context.rollbackChanges();
          throw new ProfileException("Nie mogłem utworzyć użytkownika : " + e.getMessage());
        }
      }
    } catch (DBException e) {
      throw new ProfileException("Błąd podczas odczytywania danych o użytkownikach : " + e.getMessage());
    }

    // Reached only when the user row existed or was just created.
    maybeAutoLoadProfile();
  }

  public void loadProfile() {
    try {
      assertTableExists(context.getConnection());
      String uname = context.getUserLogin();
      Entity eo = context.container("DESIGNER_USERS").getByKey(uname);

      byte [] content = eo.getLob("USER_PROFILE").getBytes();
      // A fresh row's lob holds no bytes, and then the current preferences are left as they are.
      if (content.length > 0) {
        PreferencesExchanger.getGlobalInstance().loadPreferences(
          Preferences.getGlobalInstance(),
          new ByteArrayInputStream(content)
        );
      }
    } catch (DBException e) {
      Messages.showErrorMessage(null, e);
    } catch (IOException e) {
      Messages.showErrorMessage(null, e);
    } catch (FileFormatException e) {
      Messages.showErrorMessage(null, e);
    }
  }

  public void saveProfile() {
    try {
      assertTableExists(context.getConnection());
      String uname = context.getUserLogin();
      Entity eo = context.container("DESIGNER_USERS").getByKey(uname);

      ByteArrayOutputStream contents = new ByteArrayOutputStream(4096);
      // The whole global preferences tree is serialized into memory before being written.
      PreferencesExchanger.getGlobalInstance().storePreferences(
        Preferences.getGlobalInstance(),
        contents
      );
      // Overwrites the user's stored profile.
      eo.getLob("USER_PROFILE").putBytes(contents.toByteArray());
      context.commitChanges();
    } catch (DBException e) {
      Messages.showErrorMessage(null, e);
    } catch (IOException e) {
      Messages.showErrorMessage(null, e);
    }
  }

  public void closeProfile() {
    // The option defaults to false, so nothing is saved on close unless it is enabled.
    if (profileManagementPreferences.getBoolean("save-on-logout", false)) {
      saveProfile();
    }
  }

  /**
   * Same create-once logic as the default manager, but for p_designer_users; other SQL errors
   * leave the flag false so the next call retries.
   */
  void assertTableExists(Connection conn) throws DBException {
    if (tableCreated) return;

    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.executeUpdate(
          "CREATE TABLE p_designer_users (" +
          " user_login VARCHAR2(100) NOT NULL PRIMARY KEY," +
          " user_profile BLOB," +
          " last_modified DATE" +
          " )"
        );
      } finally {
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

  public void updateProfile() {
    // Lets later logins apply the load-on-login policy without running initProfile again.
    maybeAutoLoadProfile();
  }

  private void maybeAutoLoadProfile() {
    // "on-each-login" loads on every call, while "on-first-login" loads only while the static flag
    // is false. Any other or missing value never loads. Example: with "on-first-login",
    // initProfile loads and sets the flag, so a later updateProfile skips loading.
    if ("on-each-login".equals(profileManagementPreferences.get("load-on-login")) 
      || (!profileAutoLoaded && "on-first-login".equals(profileManagementPreferences.get("load-on-login")))) {
      loadProfile();
      // Set even if loadProfile only reported an error, because loadProfile catches its own
      // exceptions.
      profileAutoLoaded = true;
    }
  }
}
