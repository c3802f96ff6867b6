/*
 * Splits one line of a Palio document into styled tokens for syntax highlighting. tokenizeLine
 * runs a state machine over a TextScanner. The state in token gives the style of the text scanned
 * since pos, and consumeToken emits that span each time the state changes. From HTML, sequences
 * starting with '$' switch into object references, scripts, comments, parameters or function
 * names, and each state runs until its own terminator. The per-call fields are set at the start of
 * every call, which is why the method is synchronized.
 */
package designer.editor.features.syntax;

import torn.editor.syntax.AbstractTokenizer;
import torn.editor.syntax.TextScanner;
import torn.editor.syntax.TokenSet;

/**
 * Syntax highlighting for PALIO document.
 *
 */
public class PalioTokenizer extends AbstractTokenizer {

	// styles
  public static final String Common           = "Common";
  public static final String PalioFunction    = "PalioFunction";
	public static final String ObjectReference  = "ObjectReference";
	public static final String Script           = "Script";
  public static final String ScriptText       = "ScriptText";
  public static final String ScriptComment    = "ScriptComment";
  public static final String ScriptMarker     = "ScriptMarker";
  public static final String Parameter        = "Parameter";
  public static final String PalioComment     = "PalioComment";
  public static final String HTMLText         = "HTMLText";

	/**
	 * DEFAULT and HTML share the value 0, so a state that ends in DEFAULT resumes HTML scanning at
	 * once.
	 */
	private static final int DEFAULT = 0;
	public static final int HTML                = 0;
	private static final int SCRIPT_HEADER      = 1;
	public static final int SCRIPT              = 2;
	private static final int SCRIPT_FOOTER      = 3;
	private static final int OBJECT_REFERENCE   = 4;
	private static final int FUNCTION_NAME      = 5;
  private static final int PARAMETER          = 6;
  private static final int SLASH_SLASH_COMMENT= 7;
  private static final int SLASH_STAR_COMMENT = 8;
  private static final int FUNCTION_NAME_JPALIO_SPECIFIC      = 9;
  /**
   * The style-name table has MAX_TOKEN_TYPE+1 entries, ten in all, one per state.
   */
  private static final int MAX_TOKEN_TYPE     = FUNCTION_NAME_JPALIO_SPECIFIC;


	private final boolean allowPalioComments;
  private final boolean allowJPalioStyleFunctions;
	private final boolean allowScript;
	private TextScanner s;
	private int token;
	private int pos;
	private char[] text;
	private int offset;
	private int count;

	public PalioTokenizer(boolean usePalioCommentToken, boolean allowScript, boolean allowJPalioStyleFunctions) {
		// Both comment states map to PalioComment, and both function-name states map to
		// PalioFunction.
		super(MAX_TOKEN_TYPE+1);
    styleNames[HTML]                = HTMLText;
		styleNames[SCRIPT_HEADER]       = ScriptMarker;
		styleNames[SCRIPT]              = Script;
		styleNames[SCRIPT_FOOTER]       = ScriptMarker;
    styleNames[OBJECT_REFERENCE]    = ObjectReference;
    styleNames[FUNCTION_NAME]       = PalioFunction;
    styleNames[PARAMETER]           = Parameter;
    styleNames[SLASH_SLASH_COMMENT] = PalioComment;
    styleNames[SLASH_STAR_COMMENT]  = PalioComment;
    styleNames[FUNCTION_NAME_JPALIO_SPECIFIC]  = PalioFunction;

    this.allowPalioComments = usePalioCommentToken;
    this.allowScript = allowScript;
    this.allowJPalioStyleFunctions = allowJPalioStyleFunctions;
	}

	private void consumeToken() {
		// No token is emitted when the scanner has not moved, so a state change at the same
		// position never yields an empty token.
		int p = s.pos();
		if(p > pos) {
			addToken(p - pos, token);
			pos = p;
		}
	}

	private static boolean isWhitespace(int c) {
		switch(c) {
		case ' ':
		case '\n':
		case '\r':
		case '\t':
			return true;
		default:
			return false;
		}
	}

	private static boolean isIdentCharacter(int c) {
		return Character.isLetterOrDigit((char)c) || c == '_';
	}
	
	/**
	 * Operator or one of '-','+' (may be a sign of number).
	 */
	private static boolean isOperator(int c) {
		switch(c) {
			case '+':
			case '-':
			
			case '=':
			case '>':
			case '<':
				return true;
			default:
				return false;
		}
	}

	/**
	 * @param c a character
	 * @return true if c is whitespace (i.e.{@link #isWhitespace isWhitespace(c)}) or c is terminator,
	 */
	private static boolean isWhitespaceOrEnd(int c) {
		switch(c) {
		case -1:
		case ' ':
		case '\n':
		case '\t':
			return true;
		default:
			return false;
		}
	}


	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

  public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
		s = new TextScanner(text, offset, count);
		// Only the low 16 bits of the incoming state select the starting state.
		token = state & 0xffff;
		pos = 0;
		this.text = text;
		this.offset = offset;
		this.count = count;

    // A "$//" comment never continues onto the next line, so that line starts in HTML.
    if (token == SLASH_SLASH_COMMENT)
      token = HTML;

    // -1 marks the end of the scanned text
    for(int c; (c = s.LA(0)) != -1; ) {
			switch(token) {
        case HTML:
          if(c == '$') {	// testuj, jestli je v obrazu objectReference nebo begin of script
						int c1 = s.LA(1);
						int c2 = s.LA(2);
						// "$*" followed by a digit, as in "$*12", opens an object reference. Three
						// characters are taken here, and the remaining digits are taken in the
						// OBJECT_REFERENCE state.
						if(c1 == '*' && isDigit(c2)) {
							// $*nn
							consumeToken();
							token = OBJECT_REFERENCE;
							s.skip(3);
						}
						else if(allowScript && c1 == '$' && c2 == '(') {
							consumeToken();
							token = SCRIPT_HEADER;
							s.skip(3);
						}
            else if (allowPalioComments && c1 == '/') {
              switch (c2) {
                case '*':
                  // slash star cmment
                  consumeToken();
                  token = SLASH_STAR_COMMENT;
                  s.skip(3);
                  break;
                case '/':
                  // slash slash comment
                  consumeToken();
                  token = SLASH_SLASH_COMMENT;
                  s.skip(3);
                  break;
                default:
                  // "$/" not followed by '*' or '/' passes the '$' as plain HTML.
                  s.skip(1);
              }
            }
            else {
	            // Palio system function (or custom function)
	            if (isIdentCharacter(c1)) {
	                consumeToken();
	                token = PARAMETER;
	                s.skip(2);
	  	          // jmeno funkce po nasledujicim tokenu, ktery je funkci
	            }
	            // JPalio system function (or custom function)
	            else if ( allowJPalioStyleFunctions && isOperator(c1) ) {
	                consumeToken();
	                token = FUNCTION_NAME_JPALIO_SPECIFIC;
	                s.skip(2);
	  	          // jmeno funkce po nasledujicim tokenu, ktery je funkci 
	            }
	            else
	                s.skip(1);
            }
          }
          else
            s.skip(1);
					break;

        case SCRIPT_HEADER:
					// header has length 3, no need to test pos, header was just read
					consumeToken();
					token = SCRIPT;
					break;
				case SCRIPT:
					if(c == ')') {
						// testuj konec scriptu
						if(s.LA(1) == '$' && s.LA(2) == '$') {
							consumeToken();
							token = SCRIPT_FOOTER;
							s.skip(3);
							break;
						}
					}
					s.skip(1);
					break;
				case SCRIPT_FOOTER:
					// end has length 3, no need to test pos, footer was just read
					consumeToken();
					token = HTML;
					break;
				case OBJECT_REFERENCE:
					if(isDigit(c))
						s.skip(1);
					else {
						consumeToken();
						token = HTML;
					}
					break;
        case SLASH_SLASH_COMMENT:
          if (c == '\n') {
            consumeToken();
            token = HTML;
          }
          else
            s.skip(1);
          break;
        case SLASH_STAR_COMMENT:
          if (c == '$' && s.LA(1) == '*' && s.LA(2) == '/') {
            s.skip(3);
            consumeToken();
            token = HTML;
          }
          else
            s.skip(1);
          break;
        case PARAMETER:
					if(c == '(') {
            // The state changes without consuming. On the next pass c is still '(', so
            // FUNCTION_NAME emits the whole span with PalioFunction style. For example, "$foo(" is
            // shown as a function, while "$foo " stays a Parameter.
            token = FUNCTION_NAME;
          }
					else if(c == '.' || isIdentCharacter(c))
						s.skip(1);
					else {
						consumeToken();
						token = DEFAULT;
					}
          break;
        case FUNCTION_NAME_JPALIO_SPECIFIC:
					if(c == '(') {
						// The '(' itself is not part of the token. It is scanned afterwards as
						// ordinary text.
						consumeToken(); // functionName
						token = DEFAULT;
					}
					else if(isOperator(c))
						s.skip(1);
					else {
						consumeToken();
						token = DEFAULT;
					}
          break;
        case FUNCTION_NAME:
					if(c == '(') {
						consumeToken(); // functionName
						token = DEFAULT;
					}
					else if(c == '.' || isIdentCharacter(c))
						s.skip(1);
					else {
						consumeToken();
						token = DEFAULT;
					}
          break;
				default:
					break;
			}
		}

		// Whatever span is open at the end of the line is emitted with the current state.
		consumeToken();
		// References to the caller's buffer and scanner are dropped once the line is done.
		s = null;
		this.text = null;
		return getTokens();
	}

	public int getMaxTokenType() {
		return MAX_TOKEN_TYPE;
	}
}
