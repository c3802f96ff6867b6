/* Stand-in for torn.gui.customize.MessageDialogStyle of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.customize;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * How the library shows its message dialogs. An application installs its own style with
 * setGlobalInstance; until then plain JOptionPane dialogs are used.
 */
public abstract class MessageDialogStyle {
    private static MessageDialogStyle globalInstance = new MessageDialogStyle() {
        public void showErrorMessage(Component parent, String msg) {
            JOptionPane.showMessageDialog(parent, msg, "B\u0142\u0105d", JOptionPane.ERROR_MESSAGE);
        }

        public void showInfoMessage(Component parent, String msg) {
            JOptionPane.showMessageDialog(parent, msg, "Informacja", JOptionPane.INFORMATION_MESSAGE);
        }

        public void showWarningMessage(Component parent, String msg) {
            JOptionPane.showMessageDialog(parent, msg, "Ostrze\u017cenie", JOptionPane.WARNING_MESSAGE);
        }

        public int showConfirmDialog(Component parent, String caption, String msg, int messageStyle) {
            return JOptionPane.showConfirmDialog(parent, msg, caption, JOptionPane.YES_NO_OPTION, messageStyle);
        }

        public Object showInputDialog(Component parent, String caption, String msg, Object[] values, Object startingValue) {
            return JOptionPane.showInputDialog(parent, msg, caption, JOptionPane.QUESTION_MESSAGE, null, values, startingValue);
        }
    };

    public static MessageDialogStyle getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(MessageDialogStyle style) {
        globalInstance = style;
    }

    public abstract void showErrorMessage(Component parent, String msg);

    public abstract void showInfoMessage(Component parent, String msg);

    public abstract void showWarningMessage(Component parent, String msg);

    /** messageStyle is a JOptionPane message type; returns the index of the chosen option. */
    public abstract int showConfirmDialog(Component parent, String caption, String msg, int messageStyle);

    /** Returns the chosen value, or null when cancelled. */
    public abstract Object showInputDialog(Component parent, String caption, String msg, Object[] values, Object startingValue);
}
