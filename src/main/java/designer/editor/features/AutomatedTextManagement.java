/*
 * Edits the selected lines of a text component, or the caret line when nothing is selected: it
 * shifts them by a tab or by one leading blank, and adds or removes line comments. Each command
 * hands a line transformer to a shared helper that walks the affected lines, reusing one cached
 * segment to read them. Commenting picks PL/SQL "--" or HTML "<!-- -->" markers from the token
 * style at the line start, and does nothing without a tokenizer. The action factories wrap these
 * commands with an icon and a keyboard shortcut.
 */
package designer.editor.features;

import designer.editor.features.util.SyntaxUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.common.SegmentCache;
import torn.editor.syntax.SyntaxDocument;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class AutomatedTextManagement
{
  // Helper classes ------------------------------------------------------------------------------

  abstract static class LineTransformer
  {
    /**
     * Called once per affected line with that line's element. The segment is shared across lines,
     * so implementations read the line into it before using it.
     */
    public abstract void transformLine( Segment segment, int lineIndex, Document document, Element lineElement )
      throws BadLocationException;
  }


  // Helper functions ----------------------------------------------------------------------------

  private static void transformSelectedLines( JTextComponent textComponent, LineTransformer lineTransformer )
  {
    // Read-only components are left untouched.
    if ( !textComponent.isEditable() )
      return;

    int
      startPosition= textComponent.getSelectionStart(),
      endPosition= textComponent.getSelectionEnd();
    Document document= textComponent.getDocument();
    Element rootElement= document.getDefaultRootElement();

    Segment segment= torn.editor.common.SegmentCache.getSegment();

    try
    {
      // Lines are looked up by index on each pass, so offsets shifted by edits to earlier lines
      // don't affect later ones. A selection ending exactly at the start of a line includes that
      // line too.
      if ( endPosition > startPosition )
      {
        int
          startLine= rootElement.getElementIndex( startPosition ),
          endLine= rootElement.getElementIndex( endPosition );

        for ( int lineIndex= startLine; lineIndex <= endLine; lineIndex++ )
          lineTransformer.transformLine( segment, lineIndex, document, rootElement.getElement( lineIndex ) );
      }
      else
      {
        // With no selection only the caret line is transformed.
        int lineIndex= rootElement.getElementIndex( textComponent.getCaretPosition() );
        lineTransformer.transformLine( segment, lineIndex, document, rootElement.getElement( lineIndex ) );
      }
    }
    catch ( BadLocationException e )
    {
      // the remaining lines are left unchanged
    }
    finally
    {
      // The cached segment goes back whether or not a line failed.
      torn.editor.common.SegmentCache.releaseSegment( segment );
    }
  }


  /**
   * Returns true if segment contains not-white chars.
   */
  private static boolean containsNotWhiteChars( Segment segment )
  {
    char[] chars= segment.array;

    // Only space, tab and newline count as white; a carriage return or any other char makes the
    // line count as non-empty.
    for ( int index= segment.offset, count= segment.offset + segment.count; index < count; index++ )
      switch ( chars[ index ] )
      {
        case ' ':
        case '\t':
        case '\n': break;

        default: return true;
      }

    return false;
  }


  /**
   * Returns the offset (relative to the segment start) just past a leading <code>--</code> comment
   * marker, or <code>-1</code> if the segment doesn't start with one.
   */
  private static int getCommentOffset_plsql( Segment segment )
  {
    char[] chars= segment.array;

    for ( int index= segment.offset, count= segment.offset + segment.count; index < count; index++ )
      switch ( chars[ index ] )
      {
        case ' ':
        case '\t':
        case '\n': break;

        case '-':
          // For "  --x" the result is 4, which covers the leading blanks and the marker, so
          // uncomment's removal from the line start drops the indentation too. A lone '-' gives
          // -1.
          return index + 1 < count && chars[ index + 1 ] == '-' ? index + 2 - segment.offset : -1;

        default: return -1;
      }

    return -1;
  }


  /**
   * Returns the offset just past the leading <code>&lt;!--</code> and the length of the trailing
   * part starting at <code>--&gt;</code>, or <code>null</code> if the segment isn't such a comment.
   */
  private static int[] getCommentOffset_html( Segment segment )
  {
    char[] chars= segment.array;

    int startCommentOffset= -1, endCommentLength= -1;

    startScan:
    for ( int startIndex= segment.offset, startCount= segment.offset + segment.count; startIndex < startCount; startIndex++ )
      switch ( chars[ startIndex ] )
      {
        case ' ':
        case '\t':
        case '\n': break;

        case '<':
          // All four chars must lie inside the segment. Leading whitespace counts in the returned
          // offset, so "  <!--" gives 6.
          if ( startIndex + 3 < startCount && chars[ startIndex + 1 ] == '!' && chars[ startIndex + 2 ] == '-' && chars[ startIndex + 3 ] == '-' )
            startCommentOffset= startIndex + 4 - segment.offset;
          else
            return null;
          break startScan;

        default: return null;
      }

    endScan:
    for ( int endIndex= segment.offset + segment.count - 1, endCount= segment.offset; endIndex >= endCount; endIndex-- )
      switch ( chars[ endIndex ] )
      {
        case ' ':
        case '\t':
        case '\n': break;

        case '>':
          if ( endIndex - 2 >= endCount && chars[ endIndex - 1 ] == '-' && chars[ endIndex - 2 ] == '-' )
            endCommentLength= segment.offset + segment.count - 1 - ( endIndex - 2 );
          else
            return null;
          break endScan;

        default: return null;
      }

    // A line with an opening marker but no closing one was already rejected in the end scan, so a
    // non-null result always carries both values.
    return startCommentOffset == -1 ? null : new int[] { startCommentOffset, endCommentLength };
  }


  // Commands' publics ---------------------------------------------------------------------------

  public static void shiftLineLeft( JTextComponent textComponent )
    throws BadLocationException
  {
    transformSelectedLines( textComponent, new LineTransformer()
    {
      public void transformLine( Segment segment, int lineIndex, Document document, Element lineElement )
        throws BadLocationException
      {
        int
          startOffset= lineElement.getStartOffset();
        document.getText( startOffset, lineElement.getEndOffset() - startOffset, segment );

        char leftMostChar;

        // Only one leading space or tab is removed per call; a line starting with anything else is
        // left as it is.
        if ( segment.count > 0 && ( ( leftMostChar= segment.array[ segment.offset ] ) == ' ' || leftMostChar == '\t' ) )
          document.remove( startOffset, 1 );
      }
    });
  }


  public static void shiftLineRight( JTextComponent textComponent )
    throws BadLocationException
  {
    transformSelectedLines( textComponent, new LineTransformer()
    {
      public void transformLine( Segment segment, int lineIndex, Document document, Element lineElement )
        throws BadLocationException
      {
        // A tab is added even to empty lines.
        document.insertString( lineElement.getStartOffset(), "\t", null );
      }
    });
  }


  public static void comment( JTextComponent textComponent )
    throws BadLocationException
  {
    transformSelectedLines( textComponent, new LineTransformer()
    {
      public void transformLine( Segment segment, int lineIndex, Document document, Element lineElement )
        throws BadLocationException
      {
        SyntaxDocument sdDocument= ( SyntaxDocument )document;

        if ( sdDocument.getTokenizer() == null )
          return;

        int
          startOffset= lineElement.getStartOffset(),
          endOffset= lineElement.getEndOffset();

        sdDocument.getText( startOffset, endOffset - startOffset, segment );

        // Blank lines are skipped, so they get no markers.
        if ( !containsNotWhiteChars( segment ) )
          return;

        // The comment syntax is decided by the style of the token at the line's first offset.
        String tokenStyle= sdDocument.getTokenInfoForPosition( startOffset ).getTokenStyle();

        if ( SyntaxUtils.isPLSQLStyle( sdDocument.getStyleContext(), tokenStyle ) )
        {
          if ( getCommentOffset_plsql( segment ) == -1 )
            sdDocument.insertString( startOffset, "--", null );
        }
        else
        {
          if ( getCommentOffset_html( segment ) == null )
          {
            // The closing marker goes in before the newline first, because inserting "<!--" at the
            // start beforehand would move the end offset by four.
            sdDocument.insertString( endOffset - 1, "-->", null );
            sdDocument.insertString( startOffset, "<!--", null );
          }
        }
      }
    });
  }


  public static void uncomment( JTextComponent textComponent )
    throws BadLocationException
  {
    transformSelectedLines( textComponent, new LineTransformer()
    {
      public void transformLine( Segment segment, int lineIndex, Document document, Element lineElement )
        throws BadLocationException
      {
        SyntaxDocument sdDocument= ( SyntaxDocument )document;

        if ( sdDocument.getTokenizer() == null )
          return;

        int
          startOffset= lineElement.getStartOffset(),
          endOffset= lineElement.getEndOffset();

        sdDocument.getText( startOffset, endOffset - startOffset, segment );

        String tokenStyle= sdDocument.getTokenInfoForPosition( startOffset ).getTokenStyle();

        if ( SyntaxUtils.isPLSQLStyle( sdDocument.getStyleContext(), tokenStyle ) )
        {
          int commentOffset;

          // This removes the leading whitespace and the "--" together.
          if ( ( commentOffset= getCommentOffset_plsql( segment ) ) != -1 )
            sdDocument.remove( startOffset, commentOffset );
        }
        else
        {
          int commentLength[];

          if ( ( commentLength= getCommentOffset_html( segment ) ) != null )
          {
            // The trailing part is removed first, counted back from the char before the newline,
            // so the start offsets still hold. For "<!--ab-->\n" at offset 0 this removes offsets
            // 6 to 8, then the first 4 chars.
            sdDocument.remove( endOffset - commentLength[ 1 ] - 1, commentLength[ 1 ] );
            sdDocument.remove( startOffset, commentLength[ 0 ] );
          }
        }
      }
    });
  }


  // Actions' publics ----------------------------------------------------------------------------

  public static Action shiftLineLeftAction( JTextComponent textComponent )
  {
    // Each factory names its command by a string for a static invocation on this class, curried
    // with the text component, so the string has to match the public method's name. The shortcut
    // here is Ctrl+D.
    return new GenericAction( "Przesu\u0144 tekst w lewo",
      new Property( Action.SMALL_ICON, ResourceManager.getIcon( "actions/shift-line-left.gif" ) ),
      new Property( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK ) ),
      Dynamic.curry(
        new StaticInvocation( AutomatedTextManagement.class,
          "shiftLineLeft"
        ), new Object[] { textComponent } ) );
  }


  public static Action shiftLineRightAction( JTextComponent textComponent )
  {
    // Bound to Ctrl+T; the comment and uncomment actions add Shift to the right and left shortcuts
    // respectively.
    return new GenericAction( "Przesu\u0144 tekst w prawo",
      new Property( Action.SMALL_ICON, ResourceManager.getIcon( "actions/shift-line-right.gif" ) ),
      new Property( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.CTRL_MASK ) ),
      Dynamic.curry(
        new StaticInvocation( AutomatedTextManagement.class,
          "shiftLineRight"
        ), new Object[] { textComponent } ) );
  }


  public static Action commentAction( JTextComponent textComponent )
  {
    return new GenericAction( "Zakomentuj",
      new Property( Action.SMALL_ICON, ResourceManager.getIcon( "actions/comment.gif" ) ),
      new Property( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK ) ),
      Dynamic.curry(
        new StaticInvocation( AutomatedTextManagement.class,
          "comment"
        ), new Object[] { textComponent } ) );
  }


  public static Action uncommentAction( JTextComponent textComponent )
  {
    return new GenericAction( "Odkomentuj",
      new Property( Action.SMALL_ICON, ResourceManager.getIcon( "actions/uncomment.gif" ) ),
      new Property( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK ) ),
      Dynamic.curry(
        new StaticInvocation( AutomatedTextManagement.class,
          "uncomment"
        ), new Object[] { textComponent } ) );
  }
}
