/* Stand-in for torn.util.process.ProcessMonitor of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util.process;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.gui.GUIUtils;

/**
 * Shows that a process is running: a small modeless wait dialog with a message, a running
 * progress bar and, when the process can be cancelled, a cancel button (the dialog's close box
 * cancels too). The dialog is owned by the window of the wait dialog parent, and centered on it.
 * setVisible may be called from any thread; the dialog is handled on the event dispatch thread.
 */
public class ProcessMonitor {
    private String title;
    private String message;
    private Runnable onCancel;
    private int delay;
    private Runnable task;
    private String stopButtonText = "&Przerwij";
    private Component waitDialogParent;
    private JDialog waitDialog;

    /** onCancel is run (on the event dispatch thread) when the user cancels; null: no cancel. */
    public ProcessMonitor(String title, String message, Runnable onCancel) {
        this.title = title;
        this.message = message;
        this.onCancel = onCancel;
    }

    /**
     * A monitor of a task run by start() in a thread of its own; the wait dialog shows when the
     * task is still running after delay milliseconds, and its stop button calls stopProcess.
     */
    public ProcessMonitor(int delay, Runnable task) {
        this.delay = delay;
        this.task = task;
    }

    public void setWaitDialogTitle(String title) {
        this.title = title;
    }

    public void setWaitDialogText(String text) {
        this.message = text;
    }

    public void setWaitDialogStopButtonText(String text) {
        this.stopButtonText = text;
    }

    /** Starts the task (see the constructor above); returns at once. */
    public void start() {
        final javax.swing.Timer timer = new javax.swing.Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(true);
            }
        });
        timer.setRepeats(false);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.stop();
                    setVisible(false);
                }
            }
        }, "ProcessMonitor");
        onCancel = new Runnable() {
            public void run() {
                stopProcess(thread);
            }
        };
        timer.start();
        thread.start();
    }

    /** Asked by the stop button to stop the task's thread; this one interrupts it. */
    protected void stopProcess(Thread thread) {
        thread.interrupt();
    }

    public void setWaitDialogParent(Component parent) {
        waitDialogParent = parent;
    }

    public Component getWaitDialogParent() {
        return waitDialogParent;
    }

    public void setVisible(final boolean visible) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setVisible(visible);
                }
            });
            return;
        }
        if (visible) {
            if (waitDialog == null)
                waitDialog = createWaitDialog();
            waitDialog.setVisible(true);
        } else if (waitDialog != null) {
            waitDialog.dispose();
            waitDialog = null;
        }
    }

    private JDialog createWaitDialog() {
        Window owner = waitDialogParent == null ? null
                : waitDialogParent instanceof Window ? (Window)waitDialogParent
                : SwingUtilities.windowForComponent(waitDialogParent);
        final JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(new EmptyBorder(12, 12, 8, 12));
        content.add(new JLabel(message), BorderLayout.NORTH);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        content.add(progress, BorderLayout.CENTER);
        if (onCancel != null) {
            final ActionListener cancel = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onCancel.run();
                }
            };
            JButton button = GUIUtils.createButton(stopButtonText);
            button.addActionListener(cancel);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            buttons.add(button);
            content.add(buttons, BorderLayout.SOUTH);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel.actionPerformed(null);
                }
            });
        }
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 280), dialog.getHeight());
        GUIUtils.centerOn(dialog, owner);
        return dialog;
    }
}
