/*
 * Keeps a window listener on whichever window currently holds the root editor pane, and makes the
 * root wrapper active whenever that window is activated.
 */
package designer.editor;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Klasa majaca za zadanione zadanie uaktywniac glowny edytor wraz ze swoim oknem
 * nadrzednym.
 */
class RootEditorActivator extends WindowAdapter implements AncestorListener {
    /**
     * The window currently listened to; null before the pane has a window.
     */
    Window window;
    
    private final ObjectContentEditor editor;
    
    RootEditorActivator(ObjectContentEditor editor) {
        this.editor = editor;
    }
    
    public void windowActivated(WindowEvent event) {
        editor.activeEditorWrapper = editor.rootEditorWrapper;
    }

    public void ancestorAdded(AncestorEvent event) {
        update();
    }
    
    public void ancestorRemoved(AncestorEvent event) {
        update();
    }
    
    public void ancestorMoved(AncestorEvent event) {
        //nic
    }
    
    /**
     * Moves the listener when the pane's window changes, for example from null to a frame or from
     * one frame to another, so at most one window is listened to.
     */
    void update() {
        Window window = SwingUtilities.windowForComponent(editor.rootEditorWrapper.getPane());
        
        if (window != this.window) {
            if (this.window != null) {
                this.window.removeWindowListener(this);
            }
            
            if (window != null) {
                window.addWindowListener(this);
            }
            
            this.window = window;
        }
    }
}
