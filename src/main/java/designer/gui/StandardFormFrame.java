/*
 * Base frame showing one form above a row of buttons, configured by a bit mask of the flag
 * constants given to the constructor. setupFrame builds the form pane through createForm, then the
 * button bar, and binds Enter and Escape when those flags are set; ok validates the form, calls
 * performAction and closes only if that returns true. close resets the form to its accepted
 * contents unless CLEAR_ON_SHOW is set, in which case canShowFrame clears it before each showing.
 * Subclasses override createForm and performAction.
 */
package designer.gui;

import designer.util.Messages;
import designer.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import torn.gui.ButtonPane;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;

public abstract class StandardFormFrame extends DesignerFrame implements SwingConstants
{
    /*
        Protected interface: 
        performAction() - performs the frame's action after validation
        clear()         - clears the form
    */
    private int flags;
    
    /**
     * Each flag is a distinct power of two, combined with |; for example OK_ON_ENTER |
     * CANCEL_BUTTON is 9, giving an Enter binding and a Cancel button.
     */
    public static final int OK_ON_ENTER        = 1;
    public static final int CANCEL_ON_ESC      = 2;
    public static final int REFRESH_BUTTON     = 4;
    public static final int CANCEL_BUTTON      = 8;
    public static final int CLEAR_BUTTON       = 16;
    public static final int REVERT_BUTTON      = 32;   
    public static final int CLEAR_ON_SHOW      = 64;
    public static final int FORWARD_BUTTON     = 128;
    public static final int BACKWARD_BUTTON    = 256;
    public static final int READ_ONLY          = 512;

    private Form form;

    /**
     * Returns null until setupFrame has run createFormPane.
     */
    public Form getForm ()
    {
        return form;
    }
    
    public StandardFormFrame (String title)
    {
        this(title, 0);
    }

    public StandardFormFrame (String title, int flags)
    {
        super           (title);
        this.flags =    flags;
    }
    
    protected Form createForm ()
    {
        return new StandardForm();
    }
    
    protected void setupFrame ()
    {
        // The form pane is created first, so form is set before any button or key binding can
        // reach it.
        JPanel pane = Utils.createVerticalPane(createFormPane(), createButtonPane());
        pane.setBorder(Borders.empty4Pixels);
        
        if ((flags & OK_ON_ENTER) != 0)
        {
            okOnEnter(pane);
        }
        if ((flags & CANCEL_ON_ESC) != 0)
        {
            cancelOnEscape(pane);
        }
        setContentPane(pane);
    }

    /*
        Handle OK on Enter anywhere in the window.
    */
    private void okOnEnter (JComponent pane)
    {
        // WHEN_IN_FOCUSED_WINDOW makes Enter trigger ok whichever child of the window holds focus.
        pane.registerKeyboardAction(new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                StandardFormFrame.this.ok();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void cancelOnEscape (JComponent pane)
    {
        pane.registerKeyboardAction(new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                StandardFormFrame.this.cancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    protected JComponent createFormPane ()
    {
        form = createForm();
        // Registering the form as disposable ties its lifetime to the frame's.
        addDisposable(form);
        return form.getPane();
    }
    
    protected ButtonPane createButtonPane ()
    {
        ButtonPane buttonPane = Utils.createMainButtonBar();
        buttonPane.addButton(createOkButton());

        if ((flags & CANCEL_BUTTON) != 0)
        {
            buttonPane.addButton(createCancelButton());
        }

        // One separator precedes the Clear and Revert buttons, even when both are shown.
        if ((flags & CLEAR_BUTTON) != 0 || (flags & REVERT_BUTTON) != 0)
        {
            buttonPane.addSeparator();
        }
        if ((flags & CLEAR_BUTTON) != 0)
        {
            buttonPane.addButton(createClearButton());
        }
        if ((flags & REVERT_BUTTON) != 0)
        {
            buttonPane.addButton(createRevertButton());
        }
        return buttonPane;
    }
    
    // =====================================================================
    //                                Buttons
    // =====================================================================

    public void ok ()
    {
        // A read-only frame closes on OK without validating or calling performAction.
        if ((flags & READ_ONLY) != 0)
        {
            close();
            return;
        }

        /*
            Validate the form before performing the action.
        */
        try
        {
            form.validateContents();

            // Returning false keeps the frame open with the user's edits intact.
            if (performAction() == false)
            {
                return;
            }
            close();
        }

        catch (FieldValidationException e)
        {
            // A validation failure shows the exception message with a full stop appended and
            // leaves the frame open.
            Messages.showErrorMessage(this, e.getMessage() + ".");
        }
    }
    
    protected boolean performAction ()
    {
        return true;
    }

    // ==========================================================================
    //                           Closing actions
    // ==========================================================================

    public void close ()
    {
        // With CLEAR_ON_SHOW unset, the form is rolled back to its accepted contents on every
        // close, so edits abandoned by Cancel do not reappear next time.
        super.close();

        if ((flags & CLEAR_ON_SHOW) == 0)
        {
            form.resetToAcceptedContents();
        }
    }
    
    protected void cancel ()
    {
        close();
    }
    
    protected void clear ()
    {
        form.clear();
    }

    protected void revert ()
    {
        form.resetToAcceptedContents();
    }

    protected boolean canShowFrame ()
    {
        // With CLEAR_ON_SHOW set, the form is emptied here instead of being reset on close.
        if ((flags & CLEAR_ON_SHOW) != 0)
        {
            clear();
        }
        // Returning true lets the frame be shown; focus goes to the form's default field first.
        form.focusDefaultField();
        return true;
    }
}
