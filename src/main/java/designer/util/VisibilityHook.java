/*
 * Single-method callback interface used to tell something to become visible or hidden.
 */
package designer.util;

public interface VisibilityHook {
    public void setVisible(boolean toVisible);
}
