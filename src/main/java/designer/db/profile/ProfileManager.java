package designer.db.profile;

import designer.Globals;
import designer.db.DBContext;

import java.util.WeakHashMap;

/**
 * Provides logic and GUI for profile management.
 * This beast has many forms depending on preference settings and
 * current Designer's configuration.
 *
 */
public abstract class ProfileManager {

  /**
   * Weak keys let entries go once the key is unreachable elsewhere.
   */
  private static final WeakHashMap profileManagers = new WeakHashMap(7);

  /**
   * Loads previously saved preferences profile. */
  public abstract void loadProfile();

  /**
   * Saves preferences under a key chosen by user in interactive manner. */
  public abstract void saveProfile();

  /**
   * Initializes default profile for given user. */
  public abstract void initProfile() throws ProfileException;

  /**
   * Updates profile. */
  public abstract void updateProfile();

  /**
   * Possibly stores user's profile on exit. */
  public abstract void closeProfile();
  
  /** 
   * Gets instance of profile manager.
   */
  public static synchronized ProfileManager getProfileManager(DBContext context) {
    // One manager per context: stored and looked up by the context.
    ProfileManager pm = (ProfileManager)profileManagers.get(context);
    if (pm == null) {
      // Authentication schema "virtual-users" selects per-login profiles; any other value selects
      // the named-profile manager.
      if ("virtual-users".equals(Globals.getStringParameter("application.authentication_schema"))) {
        pm = new VirtualUsersProfileManager(context);
      } else {
        pm = new DefaultProfileManager(context);
      }
      profileManagers.put(context, pm);
    }
    return pm;
  }
}
