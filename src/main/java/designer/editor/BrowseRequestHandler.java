package designer.editor;

/**
 * Hooks user request for browsing (not-editable) values.
 */
public interface BrowseRequestHandler {
  /**
   * Called with the property name and its current value when a value is to be shown read-only.
   */
  public void browse(String propertyName, Object currentValue);
}
