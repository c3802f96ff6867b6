/*
 * Removes the process's login dialog from Application.existingLoginDialogs when the dialog window
 * closes.
 */
package designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginDialogCloseListener extends WindowAdapter {
    private final ConnectionLoginProcess process;

    LoginDialogCloseListener(ConnectionLoginProcess process) {
        this.process = process;
    }

    public void windowClosed(WindowEvent e) {
        Application.existingLoginDialogs.remove(process.connectionInfo);
    }
}
