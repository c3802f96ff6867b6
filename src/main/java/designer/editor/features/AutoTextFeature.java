/*
 * Attaches auto-text completion to a text component and keeps it in step with preferences. One
 * handler both reacts to preference changes and supplies the text, asking an HTML tag closer first
 * and then a PL/SQL statement closer. The handler is synced once before it is registered as a
 * listener, and its removal is handed to the given disposables.
 */
package designer.editor.features;

import designer.editor.features.autotext.PLSQLStatementCloser;
import designer.util.Disposal;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.autotext.AutoText;
import torn.editor.autotext.AutoTextGenerator;
import torn.editor.autotext.HTMLTagCloser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class AutoTextFeature
{
  public static void install( JTextComponent textComponent, Preferences p, Disposables disposables )
  {
    class AutoTextHandler implements PreferenceChangeListener, AutoTextGenerator
    {
      final AutoText autoText= new AutoText( this );


      AutoTextGenerator htmlAutoTextGenerator, plsqlAutoTextGenerator;
      boolean html, plsql;


      public void preferenceChange( PreferenceChangeEvent preferenceChangeEvent )
      {
        // A null event, as in the first call from install, is treated like a change of every key.
        String key= preferenceChangeEvent == null ? null : preferenceChangeEvent.getKey();

        //
        // If auto-text add-on is to be enabled/disabled do this...
        //

        if ( key == null || "auto-text-enabled".equals( key ) )
          if ( p.getBoolean( "auto-text-enabled", true ) )
          {
            if ( autoText.getTextComponent() == null )
              autoText.install( textComponent );
          }
          else
            if ( autoText.getTextComponent() != null )
              autoText.uninstall( textComponent );

        //
        // For always update HTML and PL/SQL preferences
        //

        html= p.getBoolean( "auto-text-html", true          );
        plsql= p.getBoolean( "auto-text-plsql", true        );

        // Each generator is created the first time its flag is true and is kept afterwards, even
        // if the flag is later turned off.
        if ( html && htmlAutoTextGenerator == null )
          htmlAutoTextGenerator= new HTMLTagCloser();

        if ( plsql && plsqlAutoTextGenerator == null )
          plsqlAutoTextGenerator= new PLSQLStatementCloser();
      }


      public String getAutoText( Document document, int position )
      {
        //
        // Find proper auto text
        //

        String autoText;

        // The HTML generator wins when both produce text. A generator is only consulted while its
        // flag is set, and a set flag means preferenceChange has already created it.
        if ( html && ( autoText= htmlAutoTextGenerator.getAutoText( document, position ) ) != null )
          return autoText;

        if ( plsql && ( autoText= plsqlAutoTextGenerator.getAutoText( document, position ) ) != null )
          return autoText;

        return null;
      }
    }


    AutoTextHandler handler= new AutoTextHandler();

    handler.preferenceChange( null );
    p.addPreferenceChangeListener( handler );

    if ( disposables != null ) disposables.add( Disposal.preferenceChangeListenerDisposal( p, handler ) );
  }
}
