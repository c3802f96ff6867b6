/*
 * Binds Ctrl+Space on a text component to completion of module and function names, which are
 * loaded through a function manager for the given database context. For a JPalio context the key
 * is bound to an empty action instead. Otherwise the first press builds and activates a completion
 * manager. Its expansion manager finds where the typed name starts and filters module names, or a
 * module's functions after a dot, by that prefix.
 */
package designer.editor.features;

import designer.db.DBContext;
import designer.functions.FunctionInfo;
import designer.functions.FunctionManager;
import designer.functions.ModuleInfo;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.util.ResourceManager;

public class CodeCompletionFeature
{
  private static final KeyStroke CTRL_SPACE= KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, InputEvent.CTRL_MASK );


  public static void installCodeCompletion( final JTextComponent component, final DBContext context )
  {
    if ( !context.isJPalio() )
    {
      //
      // Add the code completion behaviour on demand.
      //
      AbstractAction completionAction= new AbstractAction()
      {
        // Only the first press builds and activates a manager; later presses through this action
        // do nothing more.
        boolean initialized= false;

        public void actionPerformed( ActionEvent e )
        {
          if ( !initialized )
          {
            new CodeCompletionManager( component, new PALIOExpansionManager( context ) ).activate();
            initialized= true;
          }
        }
      };

      // The action object itself serves as the key that links the input map to the action map.
      component.getInputMap().put( CTRL_SPACE, completionAction );
      component.getActionMap().put( completionAction, completionAction );
    }
    else
    {
      //
      // No code completion for JPalio; the key stroke does nothing.
      //

      AbstractAction completionAction= new AbstractAction()
      {
        public void actionPerformed( ActionEvent e )
        { }
      };

      component.getInputMap().put( CTRL_SPACE, completionAction );
      component.getActionMap().put( completionAction, completionAction );
    }
  }


  private static String[] filter( final List list, String prefix )
  {
    if ( list.size() == 0 )
      return new String[ 0 ];

    // Matching is by case-insensitive prefix, and an empty prefix keeps every name.
    prefix= prefix.toUpperCase();

    final ArrayList filteredList= new ArrayList( list.size() );

    for ( final Iterator iter= list.iterator(); iter.hasNext(); )
    {
      final Object o= iter.next();
      // Items are either modules, compared by name, or functions, compared by qualified name, so a
      // prefix such as "m.f" is tested against the whole qualified name.
      final String name= o instanceof ModuleInfo ? ((ModuleInfo)o).getName() : ((FunctionInfo)o).getQualifiedName();

      if ( prefix.length() == 0 || name.toUpperCase().startsWith( prefix ) )
        filteredList.add( name );
    }

    final String result[]= new String[ filteredList.size() ];
    filteredList.toArray( result );
    return result;
  }


  // Expansion manager
  // -----------------------------------------------------------------------------------------------------

  static final class PALIOExpansionManager extends AbstractExpansionManager
  {
    private static final Icon functionIcon= ResourceManager.getIcon( "bullets/function.gif" );
    private static final Icon moduleIcon= ResourceManager.getIcon( "bullets/module.gif" );

    private final DBContext context;


    PALIOExpansionManager( DBContext context )
    {
      this.context= context;
    }


    protected int getExpantionStart( Document document, int caretPosition )
    {
      // This looks at the token just before the caret. For a function or parameter token the start
      // skips its first char, so a token starting at 10 gives 11. A '$' in plain text right before
      // the caret starts an empty name at the caret. Anything else returns -1 and offers no
      // completion.
      TokenInfo ti= ( (SyntaxDocument)document ).getTokenInfoForPosition( caretPosition - 1 );
      String tokenStyle= ti.getTokenStyle();

      if ( tokenStyle == "PalioFunction" || tokenStyle == "Parameter" )
        return ti.getTokenStartOffset() + 1;
      else if ( tokenStyle == "NormalText" && ti.getTokenText().charAt( caretPosition - 1 - ti.getTokenStartOffset() ) == '$' )
        return caretPosition;

      return -1;
    }


    protected String[] getPossibleExpansions( String prefix )
    {
      int dotLocation= prefix.indexOf( '.' );

      // Without a dot the prefix names a module. With one, the part before the first dot picks the
      // module, and an unknown module yields no suggestions.
      if ( dotLocation == -1 )
      {
        return filter( FunctionManager.getFunctionManager( context ).getModules(), prefix );
      }
      else
      {
        ModuleInfo moduleInfo= FunctionManager.getFunctionManager( context ).getModuleInfo( prefix.substring( 0, dotLocation ) );

        if ( moduleInfo == null )
          return new String[ 0 ];

        return filter( moduleInfo.getFunctions(), prefix );
      }
    }


    protected ExpansionOpportunity createExpansionOpportunity( Document document, int start, int end, String caption, String contents )
    {
      // A caption with a dot is a function and gets "(" and the function icon; otherwise it is a
      // module, so "STR" becomes "STR." with the module icon.
      if ( caption.indexOf( '.' ) != -1 )
        return new DefaultExpansionOpportunity( document, start, end, caption + '(', contents, functionIcon );
      else
        return new DefaultExpansionOpportunity( document, start, end, caption + '.', contents, moduleIcon );
    }
  }
}
