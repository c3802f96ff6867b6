/*
 * An action that opens the object or function under the caret through a browse request handler,
 * and is enabled only while the caret sits on a matching token. Caret moves only schedule a
 * re-check on the event queue, and the pending flag folds a burst of them into one update.
 */
package designer.editor.features;

import designer.editor.BrowseRequestHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.util.ResourceManager;

public class BrowseSymbolAtCursor extends AbstractAction implements Runnable, CaretListener
{
  private final JTextComponent textComponent;
  private final BrowseRequestHandler browseRequestHandler;
  private boolean pending= false;


  public BrowseSymbolAtCursor( JTextComponent textComponent, BrowseRequestHandler browseRequestHandler )
  {
    super( "Przeskocz do obiektu pod kursorem" );

    putValue( "MenuItemIcon", ResourceManager.getIcon( "actions/browse-symbol-at-cursor.gif" ) );

    this.textComponent= textComponent;
    this.browseRequestHandler= browseRequestHandler;
    updateEnabled();

    textComponent.addCaretListener( this );
  }


  // Performing the action --------------------------------------------------

  public void actionPerformed( ActionEvent e )
  {
    SyntaxDocument sd= ( SyntaxDocument )textComponent.getDocument();

    if ( sd == null )
      return;

    int position= textComponent.getCaretPosition();
    TokenInfo ti= sd.getTokenInfoForPosition( position );
    String ts= ti.getTokenStyle();

    // For an object reference, the text from index 2 onward must parse as a Long; shorter or
    // non-numeric tokens do nothing.
    if ( ts.equals( "ObjectReference" ) )
    {
      String symbol= ti.getTokenText();

      if ( symbol.length() <= 2 )
        return;

      Long objectID;

      try
      {
        objectID= new Long( symbol.substring( 2, symbol.length() ) );
      }
      catch ( NumberFormatException nfe )
      {
        return;
      }

      if ( browseRequestHandler != null )
        browseRequestHandler.browse( "object", objectID );
    }
    else if ( ts.equals( "PalioFunction" ) )
    {
      String symbol= ti.getTokenText();

      if ( symbol.length() <= 1 )
        return;

      // For a function token, everything after its first char is passed on as the function call.
      String functionCall= symbol.substring( 1, symbol.length() );

      if ( browseRequestHandler != null )
        browseRequestHandler.browse( "function", functionCall );
    }
  }


  // Handling enabling/disabling --------------------------------------------

  public void caretUpdate( CaretEvent e )
  {
    // At most one re-check is queued at a time, however many caret events arrive before it runs.
    if ( !pending )
    {
      SwingUtilities.invokeLater( this );
      pending= true;
    }
  }


  public void run()
  {
    updateEnabled();
    pending= false;
  }


  private void updateEnabled()
  {
    SyntaxDocument sd= ( SyntaxDocument )textComponent.getDocument();

    // Without a tokenizer there are no token styles to test, so the action stays disabled.
    if ( sd == null || sd.getTokenizer() == null )
    {
      setEnabled( false );
      return;
    }

    int caretPosition= textComponent.getCaretPosition();

    if ( caretPosition == -1 )
    {
      setEnabled( false );
      return;
    }

    String ts= sd.getTokenInfoForPosition( caretPosition ).getTokenStyle();
    // The action is enabled for the same two styles that actionPerformed handles.
    setEnabled( ts == "ObjectReference" || ts == "PalioFunction" );
  }
}
