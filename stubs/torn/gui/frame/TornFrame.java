/* Stand-in for torn.gui.frame.TornFrame of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.frame;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * The application's frame.
 * <ul>
 * <li>Closing the window (its close box) calls close(); close() hides the window and releases its
 * native resources, so windowClosed is fired and the frame can be shown again. Hiding a showing
 * frame (setVisible(false)) closes it the same way.</li>
 * <li>dispose() ends the frame for good: it is closed and everything in getDisposables() is
 * disposed.</li>
 * <li>A frame given a parent frame is closed when the parent is closed.</li>
 * <li>The most recently activated frame that is still showing is getTopmostFrame().</li>
 * <li>New frames get the icon set by setDefaultImageIcon.</li>
 * </ul>
 */
public class TornFrame extends JFrame implements Disposable {
    private static Image defaultImage;
    private static TornFrame topmostFrame;

    private final Disposables disposables = new Disposables();
    private boolean shownFirstTime = true;
    private TornFrame parentFrame;
    private boolean modal;
    private TornFrame blockedFrame;
    private javax.swing.JToolBar toolBar;
    private java.awt.Container userContent;
    private final WindowAdapter parentCloseListener = new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
            close();
        }
    };

    public TornFrame(String title) {
        super(title);
        if (defaultImage != null)
            setIconImage(defaultImage);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }

            public void windowActivated(WindowEvent e) {
                topmostFrame = TornFrame.this;
            }

            public void windowClosed(WindowEvent e) {
                if (topmostFrame == TornFrame.this)
                    topmostFrame = null;
                if (blockedFrame != null) {
                    blockedFrame.setEnabled(true);
                    blockedFrame.toFront();
                    blockedFrame = null;
                }
            }
        });
    }

    public static void setDefaultImageIcon(Image image) {
        defaultImage = image;
    }

    /** The frame activated last, if it is still showing; otherwise null. */
    public static TornFrame getTopmostFrame() {
        TornFrame frame = topmostFrame;
        return frame != null && frame.isShowing() ? frame : null;
    }

    /** True until the frame is shown for the first time. */
    public boolean isShownFirstTime() {
        return shownFirstTime;
    }

    /**
     * Shows the frame unless canShowFrame() refuses. A modal frame keeps its parent frame
     * disabled while it is shown.
     */
    public void show() {
        if (!isShowing() && !canShowFrame())
            return;
        boolean wasShowing = isShowing();
        if (modal && !isShowing() && parentFrame != null && parentFrame.isEnabled()) {
            blockedFrame = parentFrame;
            blockedFrame.setEnabled(false);
        }
        super.show();
        shownFirstTime = false;
        if (!wasShowing)
            frameWasShown();
    }

    /** Called each time the frame has been shown (after it was not showing). */
    protected void frameWasShown() {
    }

    /** Puts the tool bar above the content pane (null removes it). */
    public void setToolBar(javax.swing.JToolBar toolBar) {
        java.awt.Container content = userContent != null ? userContent : getContentPane();
        this.toolBar = toolBar;
        setContentPane(content);
    }

    /** The pane, below the tool bar when there is one. */
    public void setContentPane(java.awt.Container content) {
        userContent = content;
        if (toolBar == null) {
            super.setContentPane(content);
            return;
        }
        javax.swing.JPanel frame = new javax.swing.JPanel(new java.awt.BorderLayout());
        frame.add(toolBar, java.awt.BorderLayout.NORTH);
        frame.add(content, java.awt.BorderLayout.CENTER);
        super.setContentPane(frame);
    }

    public void setVisible(boolean visible) {
        if (!visible && isVisible())
            super.dispose();
        else
            super.setVisible(visible);
    }

    /** Asked before the frame is shown; false keeps it hidden. */
    protected boolean canShowFrame() {
        return true;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /** Disposes the object (see Disposables) together with the frame. */
    public void addDisposable(Object disposable) {
        disposables.add(disposable);
    }

    /** Closes the frame (it may be shown again). Subclasses change what closing means. */
    public void close() {
        super.dispose();
    }

    /** Closes the frame and disposes everything registered in getDisposables(). */
    public void dispose() {
        setParentFrame(null);
        super.dispose();
        disposables.disposeAll();
    }

    /** Things disposed together with the frame. */
    public Disposables getDisposables() {
        return disposables;
    }

    /** This frame is closed whenever the parent frame is closed; null removes the tie. */
    public void setParentFrame(TornFrame parent) {
        if (parentFrame != null)
            parentFrame.removeWindowListener(parentCloseListener);
        parentFrame = parent;
        if (parent != null)
            parent.addWindowListener(parentCloseListener);
    }
}
