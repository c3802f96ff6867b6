package designer.db.profile;

/**
 * Indicates  Exception that occured durring profile mmanagement.
 */
public class ProfileException extends Exception {

  /**
   * Thrown when a profile cannot be initialised.
   */
  public ProfileException() { super(); }

  public ProfileException(String msg) { super(msg); }
}
