/* Stand-in for torn.gui.input.InputDialog of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.input;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.gui.GUIUtils;

/**
 * A modal dialog asking for one value: the message lines, the element's control and OK / Cancel.
 */
public class InputDialog extends JDialog {
    private static Icon okButtonIcon;
    private static Icon cancelButtonIcon;

    private final InputElement element;
    private final InputValidator validator;
    private Object result;

    public static void setOkButtonIcon(Icon icon) {
        okButtonIcon = icon;
    }

    public static void setCancelButtonIcon(Icon icon) {
        cancelButtonIcon = icon;
    }

    /** Asks for a line of text; null when the dialog was cancelled. */
    public static String getUserInput(Component parent, String message) {
        return (String)getUserInput(parent, message, null, InputElements.createStringInput(), null);
    }

    /** As the five-argument form, without a message or validator. */
    public static Object getUserInput(Component parent, String title, InputElement element) {
        return getUserInput(parent, title, null, element, null);
    }

    /** As the five-argument form, without a message above the element. */
    public static Object getUserInput(Component parent, String title, InputElement element, InputValidator validator) {
        return getUserInput(parent, title, null, element, validator);
    }

    /**
     * Shows the dialog and waits for the user. Returns the element's value after OK (once the
     * validator, if any, accepted it), or null when the dialog was cancelled or closed.
     */
    public static Object getUserInput(Component parent, String title, String message,
            InputElement element, InputValidator validator) {
        Window window = parent == null ? null
                : parent instanceof Window ? (Window)parent : SwingUtilities.windowForComponent(parent);
        InputDialog dialog = window instanceof Dialog
                ? new InputDialog((Dialog)window, title, message, element, validator)
                : new InputDialog((Frame)window, title, message, element, validator);
        dialog.show();
        return dialog.result;
    }

    private InputDialog(Frame owner, String title, String message, InputElement element, InputValidator validator) {
        super(owner, title, true);
        this.element = element;
        this.validator = validator;
        setup(message);
    }

    private InputDialog(Dialog owner, String title, String message, InputElement element, InputValidator validator) {
        super(owner, title, true);
        this.element = element;
        this.validator = validator;
        setup(message);
    }

    private void setup(String message) {
        JPanel text = GUIUtils.createVerticalPanel();
        String[] lines = message == null ? new String[0] : message.split("\n");
        for (int i = 0; i < lines.length; i++)
            text.add(new JLabel(lines[i]));
        text.add(Box.createVerticalStrut(8));

        JButton ok = GUIUtils.createButton("&OK", okButtonIcon);
        JButton cancel = GUIUtils.createButton("&Anuluj", cancelButtonIcon);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        cancel.addActionListener(cancelListener);
        JPanel buttons = new JPanel(new GridLayout(1, 2, 6, 0));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonRow.setBorder(new EmptyBorder(10, 0, 0, 0));
        buttonRow.add(buttons);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        content.add(text, BorderLayout.NORTH);
        content.add(element.getComponent(), BorderLayout.CENTER);
        content.add(buttonRow, BorderLayout.SOUTH);
        content.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                element.focus();
            }
        });
        pack();
        if (getOwner() != null && getOwner().isShowing())
            GUIUtils.centerOn(this, getOwner());
        else
            GUIUtils.centerOnScreen(this);
    }

    private void ok() {
        if (validator == null || validator.validate(element)) {
            result = element.getValue();
            dispose();
        }
    }
}
