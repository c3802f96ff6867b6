/*
 * Builds modal message dialogs for errors, information, warnings, questions and choices, and turns
 * exceptions into readable text. Every public dialog method passes through showMessageDialog. That
 * method lays out an icon, one label per message line and a row of buttons. It returns the index
 * of the pressed button, or -1 on Escape or close. Asynchronous SQL errors are stored in
 * asyncError and shown later by posting an InvocationEvent to the hooked event queue. While one is
 * pending, further ones are ignored. Registered visibility hooks are hidden while a dialog is
 * built and shown, and restored afterwards through invokeLater.
 */
package designer.util;

import designer.Application;
import designer.error.ErrorFrame;
import designer.gui.Borders;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.bo.DBException;
import torn.bo.SQLProcessingAbortedException;
import torn.bo.util.BOUtils;
import torn.editor.context.StorageException;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.event.HookedEventManager;
import torn.util.CollectionUtils;
import torn.util.ResourceManager;
import torn.util.TextUtils;

/**
 * Okienka z komunikatami, potwierdzeniami i pytaniami.
 */
public class Messages {

    /**
     * Loaded once at class initialisation through ResourceManager by file name; iconWarning below
     * reuses the error image.
     */
    private static final ImageIcon iconError = ResourceManager.getIcon("error.gif");
    private static final ImageIcon iconInformation = ResourceManager.getIcon("information.gif");
    private static final ImageIcon iconQuestion = ResourceManager.getIcon("question.gif");

    /**
     * Ikona używana dla uwag i ostrzeżeń. Obecnie jest to
     * ikona "error.gif".
     */
    private static final ImageIcon iconWarning = ResourceManager.getIcon("error.gif");
    /**
     * Button captions; CANCEL also serves as the value showOptionDialog looks for when the dialog
     * is closed without a choice.
     */
    private static final String OK = "OK";
    private static final String CANCEL = "Anuluj";
    private static final String SEE_ERRORS = "Zobacz b\u0142\u0119dy";
    private static final String YES = "Tak";
    private static final String NO = "Nie";

    /**
     * Shared option arrays whose order fixes the returned indices: in yesNo 0 means YES, so
     * confirm tests for 0, and in okSeeErrors index 1 is the button that opens ErrorFrame.
     */
    private static final Object[] ok = new Object[]{OK};
    private static final Object[] yesNo = new Object[]{YES,NO};
    private static final Object[] yesNoCancel = new Object[] {YES, NO, CANCEL};
    private static final Object[] okSeeErrors = new Object[]{OK, SEE_ERRORS};

    /**
     * Text of the pending asynchronous error; while it is non-null, asynchronousError records
     * nothing new and getAsynchronousError returns an exception. Showing any error dialog resets
     * it to null.
     */
    private static String asyncError = null;
    /**
     * Identity marker: only events posted with this object as source are recognised by
     * isErrorMessageInvocationEvent.
     */
    private final static Object invocationEventSource = new Object();
    /**
     * Set when the user ticks the checkbox in the asynchronous error dialog; it suppresses only
     * the generic communication error, because the cache-consistency and aborted-processing cases
     * are tested before it.
     */
    private static boolean noAsynchronousErrors = false;

    /**
     * Hooks switched off while a message dialog is up; the list is accessed only in methods
     * synchronized on the class.
     */
    private static ArrayList visibilityHooks = new ArrayList();

    /**
     * Pokazuje okienko z informacją o błędzie opisanym przez podany wyjątek.
     */
    public static void showErrorMessage(Component parent, Exception e) {
        showErrorMessage(parent, getSpecificMessageFor(e), "B\u0142\u0105d");
    }

    /**
     * Pobranie opisu wyjątku zależnego od jego typu.
     */
    public static String getSpecificMessageFor(Exception e) {
        // Order matters: DBException first, then a StorageException unwrapped only when its nested
        // exception is a DBException, then SQLException; anything else, including a
        // StorageException with another cause, gets the generic text with a period appended.
        if (e instanceof DBException) {
            return getMessageFor((DBException)e);
        } else if (e instanceof StorageException
        && ((StorageException)e).getNestedException() instanceof DBException) {
            return getMessageFor((DBException)((StorageException)e).getNestedException());
        } else if (e instanceof SQLException) {
            return getMessageFor((SQLException)e);
        }
        return getMessageFor(e);
    }

    /**
     * A null message yields an empty string; otherwise a period is added unless the text ends in a
     * newline, so "Timeout" becomes "Timeout." while "Timeout\n" is kept as is.
     */
    private static String getMessageFor(Exception e) {
        String message = e.getMessage();
        if (message == null) {
            return "";
        } else {
            if (!message.endsWith("\n")) {
                message = message + ".";
            }
            return message;
        }
    }

    /**
     * Fixed heading, then, only when a nested exception exists, a blank line, a label line and the
     * nested exception's own description; the recursion through getSpecificMessageFor stacks one
     * heading per nested DBException.
     */
    private static String getMessageFor(DBException e) {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("Operacja nie powiod\u0142a si\u0119");
        Exception nested = e.getNestedException();
        if (nested != null) {
            buffer.append("\n\n").append("Opis b\u0142\u0119du:").append("\n")
                  .append(getSpecificMessageFor(nested));
        }
        return buffer.toString();
    }

    /**
     * SQL texts are passed through unchanged, without the period the generic form adds.
     */
    private static String getMessageFor(SQLException e) {
        return e.getMessage();
    }

    /**
     * Metoda pokazuje proste okienko z podanym komunikatem.
     * @see #showErrorMessage
     */
    public static void showErrorMessage(Component parent, String message) {
        showErrorMessage(parent, message, "B\u0142\u0105d");
    }

    public static void showErrorMessage(Component parent, String message, String title) {
        // Clearing here means a queued asynchronous error runnable that has not run yet finds null
        // and shows nothing, and a new asynchronous error can be recorded again.
        asyncError = null;
        if (!message.endsWith("\"")) {
            message = message + '\n';
        }
        showMessageDialog(parent, message, title, iconError, ok, 0, null);
    }

    /**
     * showErrorFrame adds a hint line and a second button that opens ErrorFrame; showDontShowAgain
     * adds a checkbox that sets noAsynchronousErrors; flushCache makes the active context's module
     * drop cached data after the dialog closes, whichever button was used.
     */
    private static void showAsyncErrorMessage(Component parent, String message,
    String title, boolean showErrorFrame, boolean showDontShowAgain, boolean flushCache) {
        asyncError = null;
        if (!message.endsWith("\"")) {
            message = message + '\n';
        }
        if (showErrorFrame) {
            // Ensures the hint sits after a blank line even when the quote-ending branch above
            // added no newline.
            if (!message.endsWith("\n")) {
                message = message + '\n';
            }
            message = message + "\nMo\u017cesz obejrze\u0107 informacje o b\u0142\u0119dzie w specjalnym oknie.";
        }
        Object[] options = showErrorFrame ? okSeeErrors : ok;
        int response = -1;
        if (showDontShowAgain) {
            JCheckBox dontShowMessagesAgain
                = new JCheckBox("Nie pokazuj wi\u0119cej tego komunikatu");
            response = showMessageDialog(parent, message, title, iconError, options, 0,
            dontShowMessagesAgain);
            if (dontShowMessagesAgain.isSelected()) {
                noAsynchronousErrors = true;
            }
        } else {
            response = showMessageDialog(parent, message, title, iconError, options, 0, null);
        }
        // Index 1 exists only in okSeeErrors, so ErrorFrame opens only when the see-errors button
        // was offered and pressed.
        if (response == 1) {
            ErrorFrame.getInstance().show();
        }
        if (flushCache) {
             Application.getActiveContext().getModule().flushCachedData();
        }
    }

    public static void showInfoMessage(Component parent, String message) {
        showInfoMessage(parent, message, "Informacja");
    }

    public static void showInfoMessage(Component parent, String message, String title) {
        showMessageDialog(parent, message, title, iconInformation, ok, 0, null);
    }

    public static void showWarningMessage(Component parent, String message) {
        showWarningMessage(parent, message, "Uwaga !");
    }

    public static void showWarningMessage(Component parent, String message, String title) {
        showMessageDialog(parent, message, title, iconWarning, ok, 0, null);
    }

    /**
     * The initial value's index becomes the default, focused button; the chosen option object is
     * returned, or null when the dialog was closed by Escape or its title bar.
     */
    public static Object showInputDialog(Component parent, String message,
    String title, Object[] options, Object initialValue) {
        int response = showMessageDialog(parent, message, title, iconQuestion,
        options, CollectionUtils.indexOf(options, initialValue), null);
        return response == -1 ? null : options[response];
    }

    /**
     * Only YES_NO_OPTION and YES_NO_CANCEL_OPTION are accepted; OK_CANCEL_OPTION or any other
     * value throws IllegalArgumentException.
     */
    public static Object[] getOptions(int options) {
        switch (options) {
        case JOptionPane.YES_NO_OPTION: return yesNo;
        case JOptionPane.YES_NO_CANCEL_OPTION: return yesNoCancel;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Pokazanie okienka potwierdzającego.
     * @param options może przyjąć wartości
     *      {@link JOptionPane#YES_NO_OPTION} lub
     *      {@link JOptionPane#YES_NO_CANCEL_OPTION}
     */
    public static int showOptionDialog(Component parent, String message, int options) {
        return showOptionDialog(parent, message, "Potwierd\u017a", getOptions(options));
    }

    public static int showOptionDialog(Component parent, String message, String title, int options) {
        return showOptionDialog(parent, message, title, getOptions(options));
    }

    /**
     * Pokazanie potwierdzenia z koniecznością dokonania wyboru.
     * Jeżeli użytkownik nie dokonał wyboru (zamknął okienko w inny
     * sposób), to zostanie zwrócony indeks opcji "Anuluj", a gdy jej brak,
     * wartość {@link JOptionPane#CANCEL_OPTION}.
     */
    public static int showOptionDialog(Component parent, String message, String title, Object[] options) {
        // A close without a choice maps to the CANCEL caption's index, e.g. 2 for yesNoCancel; for
        // yesNo, which lacks it, JOptionPane.CANCEL_OPTION (2) is returned.
        int response = showMessageDialog(parent, message, title, iconQuestion, options, 0, null);
        if (response == -1)
            return CollectionUtils.contains(options, CANCEL)
                 ? CollectionUtils.indexOf(options, CANCEL)
                 : JOptionPane.CANCEL_OPTION;
        else
            return response;
    }

    /**
     * Metoda pokazuje okno z pytaniem tak/nie.
     *
     * @return <code>true</code> dla odpowiedzi <i>tak</i>, <code>false</code>
     * w pozostałych przypadkach
     */
    public static boolean confirm(Component parent, String message) {
        return confirm(parent, message, "Uwaga !");
    }

    public static boolean confirm(Component parent, String message, String title) {
        // Escape or closing gives -1, so every outcome but the first button, YES, gives false.
        return showMessageDialog(parent, message, title, iconQuestion, yesNo, 0, null) == 0;
    }

    /**
     * @return wyjątek opisujący oczekujący błąd asynchroniczny lub
     * <code>null</code>, gdy takiego błędu nie ma
     */
    public static DBException getAsynchronousError() {
        // A new DBException carrying only the text is built on each call.
        return asyncError == null ? null : new DBException(asyncError);
    }

    /**
     * Chooses the text and dialog behaviour by error kind, records it and defers display to the
     * event queue, so the dialog appears later on the event thread rather than inside the caller.
     * Cache inconsistency: no error frame, no checkbox, cache flushed after OK. Aborted SQL: plain
     * message. Any other error: see-errors button and checkbox, unless the user suppressed them.
     */
    public static void asynchronousError(SQLException e) {
        boolean showErrorFrame;
        boolean askUser;
        boolean refreshOnOK = false;

        // An earlier error that is still pending wins; later ones are dropped until it is shown or
        // cleared.
        if (asyncError != null) {
            return;
        } else if (BOUtils.isCacheConsistencyProblem(e)) {
            asyncError = "Problem ze sp\u00f3jno\u015bci\u0105 danych w pami\u0119ci podr\u0119cznej.\n"
                       + "Dane zostan\u0105 od\u015bwie\u017cone.";
            showErrorFrame = false;
            askUser = false;
            refreshOnOK = true;
        } else if (e instanceof SQLProcessingAbortedException) {
            asyncError = "Przetwarzanie SQL anulowano.";
            showErrorFrame = false;
            askUser = false;
            refreshOnOK = false;
        } else if (noAsynchronousErrors) {
            return;
        } else {
            asyncError = "Nast\u0105pi\u0142 b\u0142\u0105d komunikacji z baz\u0105 danych.";
            showErrorFrame = true;
            askUser = true;
            refreshOnOK = false;
        }

        // Final copies, since the anonymous Runnable can capture only final locals.
        final boolean showErrorFrame1 = showErrorFrame;
        final boolean askUser1 = askUser;
        final boolean refreshOnOK1 = refreshOnOK;

        Runnable showAsyncErrorMessage = new Runnable() {
        public void run() {
            // Re-read when the event runs; if an error dialog cleared the field in the meantime,
            // nothing is shown.
            if (asyncError != null) {
                showAsyncErrorMessage(null, asyncError, "B\u0142\u0105d", showErrorFrame1, askUser1, refreshOnOK1);
            }
        }};
        // Posted with invocationEventSource as source so isErrorMessageInvocationEvent can pick
        // this event out.
        HookedEventManager.getEventQueue().postEvent(new InvocationEvent(
            invocationEventSource, showAsyncErrorMessage));
    }

    /**
     * Sprawdza, czy zdarzenie służy pokazaniu komunikatu o błędzie asynchronicznym.
     */
    public static boolean isErrorMessageInvocationEvent(AWTEvent event) {
        return event.getSource() == invocationEventSource;
    }

    /**
     * With no parent, returns a non-modal JFrame; otherwise a modal JDialog owned by the parent
     * itself when it is a Frame, else by its window, which is cast to Dialog whenever it is not a
     * Frame.
     */
    private static Window createDialogWindow(Component parent, String title, Container content, JButton defaultButton) {
        if (parent == null) {
            JFrame frame = new JFrame(title);
            frame.setContentPane(content);
            if (defaultButton != null) {
                frame.getRootPane().setDefaultButton(defaultButton);
            }
            return frame;
        } else {
            Window parentWindow = parent instanceof Frame
                                ? (Window) parent
                                : SwingUtilities.windowForComponent(parent);
            JDialog dialog = parentWindow instanceof Frame
                           ? new JDialog((Frame) parentWindow, title, true)
                           : new JDialog((Dialog) parentWindow, title, true);
            dialog.setContentPane(content);
            if (defaultButton != null) {
                dialog.getRootPane().setDefaultButton(defaultButton);
            }
            return dialog;
        }
    }

    /**
     * Pokazuje modalne okienko z ikoną, wierszami komunikatu i przyciskami.
     *
     * @return indeks wybranego przycisku lub -1 po naciśnięciu Escape albo zamknięciu okna
     */
    private static int showMessageDialog(Component parent, String message,
    String title, Icon icon, Object[] buttonNames, int defaultButton, Component extraComponent) {
        try {
        // Hooks are hidden before anything else; the finally block schedules their return even if
        // building the dialog throws.
        updateVisibilityHooks(false);

        if (parent == null) {
            parent = Utils.getArbitraryParentFrame();
        }

        // Each line becomes its own black JLabel, with glue above and below to centre the block
        // vertically.
        String linesOfMessage[] = TextUtils.split(message, '\n');
        JPanel messagePanel = GUIUtils.createVerticalPanel();

        messagePanel.add(Box.createVerticalGlue());
        for (int index = 0; index < linesOfMessage.length; index++) {
            JLabel label = new JLabel(linesOfMessage[index]);
            label.setForeground(Color.black);
            messagePanel.add(label);
        }
        // Optional extra component, such as the checkbox, goes between 4-pixel struts below the
        // text.
        if (extraComponent != null) {
            messagePanel.add(Box.createVerticalStrut(4));
            messagePanel.add(extraComponent);
            messagePanel.add(Box.createVerticalStrut(4));
        }
        messagePanel.add(Box.createVerticalGlue());
        messagePanel.setBorder(new EmptyBorder(4, 16, 4, 6));

        // Starts at CLOSED_OPTION (-1), so closing the modal dialog by its title bar reports no
        // button, as Escape does. Without a parent the window is not modal and this returns at
        // once, reporting the first button.
        final int chosenButton[] = {parent != null ? JOptionPane.CLOSED_OPTION : 0};
        final Window dialog;

        ButtonPane buttonPane = new ButtonPane(SwingConstants.HORIZONTAL, 0);
        buttonPane.setBorder(Borders.empty6Pixels);
        buttonPane.setAllButtonsHaveEqualSize(true);
        JButton defaultJButton = null;
        // buttons[i] matches buttonNames[i], which lets the listener report an index; a
        // defaultButton outside the array leaves no default button and no focus request.
        final JButton buttons[] = new JButton[buttonNames.length];
        for (int index = 0; index < buttonNames.length; index++) {
            JButton button = new JButton(buttonNames[index].toString());
            buttons[index] = button;
            if (index == defaultButton) {
                defaultJButton = button;
            }
            buttonPane.addButton(button);
        }

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(8, 8, 4, 8));
        content.add(new JLabel(icon), BorderLayout.WEST);
        content.add(messagePanel, BorderLayout.CENTER);
        content.add(buttonPane, BorderLayout.SOUTH);

        dialog = createDialogWindow(parent, title, content, defaultJButton);

        // Finds the pressed button by identity, stores its index and closes the window.
        ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            for (int index = 0; index < buttons.length; index++) {
                if (e.getSource() == buttons[index]) {
                    chosenButton[0] = index;
                }
                dialog.dispose();
            }
        }};
        for (int index = 0; index < buttonNames.length; index++) {
            buttons[index].addActionListener(listener);
        }

        // Escape anywhere in the window reports CLOSED_OPTION and closes it.
        content.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            chosenButton[0] = JOptionPane.CLOSED_OPTION;
            dialog.dispose();
        }},
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Packed before centring so the size is known; a parent inside a scroll viewport is
        // swapped for the viewport, so the dialog centres on the visible area.
        dialog.pack();
        if (parent != null) {
            if (parent.getParent() instanceof JViewport) {
                parent = parent.getParent();
            }
            GUIUtils.centerOn(dialog, parent);
        }
        if (defaultJButton != null) {
            defaultJButton.requestFocus();
        }
        // For a modal dialog this blocks until dispose, after which the recorded choice is read.
        dialog.show();
        return chosenButton[0];
        } finally {
            // Deferred with invokeLater so hooks reappear only after events already queued have
            // been handled.
            SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateVisibilityHooks(true);
            }});
        }
    }

    /**
     * Synchronized with register and unregister, so the list cannot change between reading its
     * size and walking it.
     */
    private static synchronized void updateVisibilityHooks(boolean visible) {
        for (int index = 0, limit = visibilityHooks.size(); index < limit; index++) {
            VisibilityHook hook = (VisibilityHook) visibilityHooks.get(index);
            hook.setVisible(visible);
        }

    }

    public static synchronized void registerVisibilityHook(VisibilityHook hook) {
        visibilityHooks.add(hook);
    }

    public static synchronized void unregisterVisibilityHook(VisibilityHook hook) {
        visibilityHooks.remove(hook);
    }

}
