package designer.parts;

import designer.db.DBContext;
import designer.util.Messages;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import torn.delegate.SelectionDelegate;

/**
 * Akcja otwierająca okno wyboru elementu i wstawiająca jego tekstową postać do edytora.
 */
public abstract class PartInsertionModule extends AbstractAction implements SelectionDelegate {

    /**
     * Edytor, do którego będziemy wstawiać tekst.
     */
    protected final TextInsertable targetEditor;

    /**
     * Kontekst bazodanowy.
     */
    protected final DBContext context;

    /**
     * Okno wyboru, tworzone przez metodę createWindow().
     */
    protected Window window;

    /**
     * Konstruktor.
     */
    public PartInsertionModule(DBContext context, TextInsertable targetEditor ) {
        this.context = context;
        this.targetEditor = targetEditor;
    }

    /**
     * Callback, wywoływane gdy user wybierze jakiś obiekt, który ma być wstawiony
     * do edytora.
     */
    public void objectSelected( Object selectedObject ) {
        // Checked before conversion so nothing is built when there is no target.
        if ( ! targetEditor.canInsert() ) {
            Messages.showInfoMessage(window, "Nie ma \u017cadnego aktywnego elementu edycji.");
            return;
        }
        String text = toString(selectedObject);

        // A null from toString means nothing is inserted.
        if ( text != null ) {
            // jesli sie udalo przekonwertować
            targetEditor.insertText(text);
            Window parentWindow = getTargetEditorWindow();

            if (parentWindow != null) {
                // Brings the editor forward again so the user sees the inserted text.
                parentWindow.toFront();
            }
        }
    }


    /**
     * Pobiera okno, w którym znajduje się edytor docelowy.
     */
    protected Window getTargetEditorWindow() {
        // The editor may itself be a window; otherwise its pane's ancestor window is used.
        if ( targetEditor instanceof Window ) {
            return (Window)targetEditor;
        }
        return SwingUtilities.windowForComponent( targetEditor.getPane() );
    }


    /**
     * Wywoływane gdy user zdecyduje się na przeprowadzenie jakiejś operacji
     * na przyklad gdy wcisnie jakiegos buttona czy cos
     */
    public void actionPerformed( ActionEvent ignoreArg ) {
        if (!isEnabled()) {
            return;
        }
        showWindow();
    }


    protected void showWindow() {
        // The window is created lazily once and reused for later calls.
        if ( window == null ) {
            window = createWindow();
        }
        window.show();
    }


    /**
     * Konwertuje obiekt na tekst który należy wstawić do edytora.
     */
    protected abstract String toString( Object object );


    /**
     * Tworzy okno wyboru elementu.
     */
    protected abstract Window createWindow();


    private static final Insets labelInsets = new java.awt.Insets( 0, 0, 0, 40 ),
    nullInsets = new Insets( 0, 0, 0, 0 );

}
