/* Stand-in for torn.bo.monitor.DialogPopupQueryMonitor of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.bo.monitor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import torn.bo.ConnectionContext;
import torn.bo.DatabaseOperation;
import torn.bo.SQLProcessingAbortedException;

/**
 * Runs database operations; on the Swing event thread the operation runs in a worker thread, and
 * if it takes longer than the popup delay a modal wait dialog appears (events keep being
 * dispatched meanwhile) until it ends. The dialog's abort button cancels the running statement
 * and makes execute throw SQLProcessingAbortedException. Off the event thread the operation runs
 * directly.
 */
public class DialogPopupQueryMonitor implements QueryMonitor {
    private int timeToPopupDialog = 2000;

    public DialogPopupQueryMonitor() {
    }

    public void setTimeToPopupDialog(int milliseconds) {
        this.timeToPopupDialog = milliseconds;
    }

    public Object execute(final ConnectionContext context, final DatabaseOperation op) throws SQLException {
        if (!SwingUtilities.isEventDispatchThread())
            return op.run(context);

        final Object[] outcome = new Object[2]; // result, throwable
        final boolean[] done = new boolean[1];
        final JDialog[] dialog = new JDialog[1];
        Thread worker = new Thread("query") {
            public void run() {
                try {
                    outcome[0] = op.run(context);
                } catch (Throwable t) {
                    outcome[1] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    if (dialog[0] != null)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                dialog[0].dispose();
                            }
                        });
                }
            }
        };
        worker.start();
        try {
            worker.join(Math.max(timeToPopupDialog, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        final boolean[] aborted = new boolean[1];
        synchronized (done) {
            if (!done[0])
                dialog[0] = createDialog(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        aborted[0] = true;
                        context.cancel();
                        dialog[0].dispose();
                    }
                });
        }
        if (dialog[0] != null)
            dialog[0].setVisible(true); // returns when disposed
        if (aborted[0] && !done[0])
            throw new SQLProcessingAbortedException();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (aborted[0] && outcome[1] instanceof SQLException)
            throw new SQLProcessingAbortedException();
        if (outcome[1] instanceof SQLException)
            throw (SQLException)outcome[1];
        if (outcome[1] instanceof RuntimeException)
            throw (RuntimeException)outcome[1];
        if (outcome[1] instanceof Error)
            throw (Error)outcome[1];
        return outcome[0];
    }

    private JDialog createDialog(ActionListener abort) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        JDialog d = owner != null ? new JDialog(owner, "Proszę czekać") : new JDialog((Frame)null, "Proszę czekać");
        d.setModal(true);
        d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("Trwa komunikacja z bazą danych..."), BorderLayout.NORTH);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        panel.add(progress, BorderLayout.CENTER);
        JButton abortButton = new JButton("Przerwij");
        abortButton.addActionListener(abort);
        JPanel buttons = new JPanel();
        buttons.add(abortButton);
        panel.add(buttons, BorderLayout.SOUTH);
        d.setContentPane(panel);
        d.pack();
        d.setLocationRelativeTo(owner);
        return d;
    }
}
