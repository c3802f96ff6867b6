/* Stand-in for torn.stdframe.LoginDialog of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.border.EmptyBorder;

import torn.gui.GUIUtils;

/**
 * A modeless login window: login and password fields with OK and Cancel. OK (or Enter) fires an
 * ActionEvent with the command OK to the action listeners; Cancel, Escape and the close box fire
 * CANCEL. The dialog does not close itself: whoever listens decides (see LoginProcess).
 */
public class LoginDialog extends JDialog {
    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";

    private final JTextField loginField = new JTextField(16);
    private final JPasswordField passwordField = new JPasswordField(16);
    private final JButton okButton = GUIUtils.createButton("&OK");
    private final JButton cancelButton = GUIUtils.createButton("&Anuluj");
    private final EventListenerList listeners = new EventListenerList();

    public LoginDialog() {
        super((java.awt.Frame)null, "Logowanie", false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints label = new GridBagConstraints();
        label.anchor = GridBagConstraints.WEST;
        label.insets = new Insets(3, 0, 3, 8);
        GridBagConstraints field = new GridBagConstraints();
        field.gridwidth = GridBagConstraints.REMAINDER;
        field.fill = GridBagConstraints.HORIZONTAL;
        field.weightx = 1;
        field.insets = new Insets(3, 0, 3, 0);
        JLabel loginLabel = new JLabel("U\u017cytkownik :");
        loginLabel.setDisplayedMnemonic('U');
        loginLabel.setLabelFor(loginField);
        JLabel passwordLabel = new JLabel("Has\u0142o :");
        passwordLabel.setDisplayedMnemonic('H');
        passwordLabel.setLabelFor(passwordField);
        fields.add(loginLabel, label);
        fields.add(loginField, field);
        fields.add(passwordLabel, label);
        fields.add(passwordField, field);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fire(OK);
            }
        });
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fire(CANCEL);
            }
        };
        cancelButton.addActionListener(cancel);
        JPanel buttons = new JPanel(new GridLayout(1, 2, 6, 0));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonRow.setBorder(new EmptyBorder(10, 0, 0, 0));
        buttonRow.add(buttons);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(12, 12, 10, 12));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttonRow, BorderLayout.SOUTH);
        content.registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                fire(CANCEL);
            }

            public void windowOpened(WindowEvent e) {
                focusField();
            }
        });
        setResizable(false);
        pack();
        GUIUtils.centerOnScreen(this);
    }

    /** The login field when it is empty, the password field otherwise, gets the focus. */
    public void focusField() {
        if (loginField.getText().length() == 0)
            loginField.requestFocusInWindow();
        else {
            passwordField.selectAll();
            passwordField.requestFocusInWindow();
        }
    }

    public String getLogin() {
        return loginField.getText();
    }

    public void setLogin(String login) {
        loginField.setText(login);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    /** Fields and buttons accept input only while enabled (not while a login is attempted). */
    public void setInputEnabled(boolean enabled) {
        loginField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        okButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    private void fire(String command) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        ActionListener[] ls = (ActionListener[])listeners.getListeners(ActionListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].actionPerformed(e);
    }
}
