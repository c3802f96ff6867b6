package designer.functions;

import designer.editor.features.SyntaxHighlightingFeature;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenStream;
import torn.util.TextUtils;

/**
 * Stateless parser
 */
class Parser {

    /**
     * Returns the trimmed text of the token right after the first FUNCTION or PROCEDURE keyword,
     * or the marker "<ERROR>" when the text ends first or reading fails.
     */
    private static String extractFunctionName(String declaration) {
        TokenStream ts = new TokenStream(SyntaxHighlightingFeature.getPLSQLTokenizer(), new StringReader(declaration));
        try {
            TokenInfo ti;
            do {
                if((ti = ts.next()) == null)
                    return "<ERROR>";
                if(functionKeyword(ti) != null)
                    break;
            } while(true);
            if((ti = ts.next()) == null)
                return "<ERROR>";
            else
                return ti.getTokenText().trim();
        }
        catch(IOException ioe) {
            return "<ERROR>";
        }
    }

    /**
     * Takes the first non-blank token after "(" and after each "," as a parameter name, skipping
     * mode, type and default up to the next "," or ")". For example, "function f(a in number, b
     * varchar2) return x" yields [a, b]. Without "(" the first loop consumes every token and the
     * list is empty.
     */
    static List constructParameterNamesList(String signature) {
        ArrayList parameterNames = new ArrayList();
        // The delimiters are returned as tokens so "(", "," and ")" can drive the parse; this
        // makes whitespace come back as tokens too.
        StringTokenizer stok = new StringTokenizer(signature, "( \t\r\n,)", true);
        do {
            if(!stok.hasMoreTokens())
                break;
            String tok = stok.nextToken();
            if(tok.equals("("))
                break;
        } while(true);
        nextParameter:
        while(stok.hasMoreTokens()) {
            String tok;
            // Whitespace tokens, line breaks included, are skipped here.
            for(tok = stok.nextToken(); " ".equals(tok) || "\t".equals(tok) || "\r".equals(tok) || "\n".equals(tok); tok = stok.nextToken());
            parameterNames.add(tok);
            // Skips the rest of a parameter; "," starts the next one and ")" ends the list.
            // Running out of tokens also ends it, through the outer loop's check.
            do {
                if(!stok.hasMoreTokens())
                    continue nextParameter;
                tok = stok.nextToken();
                if(",".equals(tok))
                    continue nextParameter;
            } while(!")".equals(tok));
            break;
        }
        return parameterNames;
    }

    /**
     * Renders a declaration as HTML: the first token upper-cased in navy bold, the tokens up to
     * "(" in black bold, then each parameter on its own indented line with its name in black and
     * the rest of its tokens upper-cased in navy. For example, "function f(a in number)" gives
     * FUNCTION, then "f" and "(", then a line "a" followed by "IN NUMBER", then a line ")".
     * Anything after the closing ")", such as a RETURN clause, is not rendered.
     */
    static String functionDeclarationAsHTML(String signature) {
        StringBuffer result = new StringBuffer();
        StringTokenizer stok = new StringTokenizer(signature, "( \t\r\n,)", true);
        // The first token is treated as the keyword; an empty signature makes this nextToken throw
        // NoSuchElementException.
        String keyword = stok.nextToken();
        result.append("<font color=\"#000080\"><strong>").append(keyword.toUpperCase()).append("</strong></font>");
        do {
            if(!stok.hasMoreTokens())
                break;
            String token;
            for(token = stok.nextToken(); " ".equals(token) || "\t".equals(token) || "\r".equals(token) || "\n".equals(token); token = stok.nextToken());
            result.append(" <font color=\"#000000\"><strong>").append(token).append("</strong></font>");
            if(token.equals("("))
                break;
        } while(true);
nextParameter:
        while(stok.hasMoreTokens()) {
            String parameterName;
            for(parameterName = stok.nextToken(); " ".equals(parameterName) || "\t".equals(parameterName) || "\r".equals(parameterName) || "\n".equals(parameterName); parameterName = stok.nextToken());
            result.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append("<font color=\"#000000\"><strong>").append(parameterName).append("</strong></font>").append(" <font color=\"#000080\"><strong>");
            String typeToken;
            do {
                if(!stok.hasMoreTokens())
                    continue nextParameter;
                typeToken = stok.nextToken();
                if(",".equals(typeToken)) {
                    result.append("</strong></font>,");
                    continue nextParameter;
                }
                if(")".equals(typeToken)) {
                    result.append("</strong></font>");
                    break nextParameter;
                }
                // Whitespace tokens are appended here too; HTML collapses the extra spaces.
                result.append(' ').append(typeToken.toUpperCase());
            } while(true);
        }

        // The closing parenthesis is written on its own line when there is a parameter list.
        if(signature.indexOf('(') != -1)
            result.append("<br>)");
        return result.toString();
    }

    /**
     * Finds in a package body the routine whose keyword, name and parameter names match the
     * specification, and returns its text from the keyword to the ";" that closes its outermost
     * BEGIN ... END. A candidate that fails any check is dropped and the scan resumes, so
     * overloads with different parameter names are told apart. Returns null when nothing matches,
     * the text ends early or source is null.
     */
    static String extractFunctionSource(String source, String keyword, String functionName, List parameterNames) {
        if(source == null)
            return null;
        TokenStream ts = new TokenStream(SyntaxHighlightingFeature.getPLSQLTokenizer(), new StringReader(source));
        try {
            TokenInfo ti;
search:
            while((ti = ts.next()) != null)  {
                // Comparing by reference works because keyword came from functionKeyword, which
                // only ever returns the same two string literals.
                if(functionKeyword(ti) != keyword)
                    continue;
                int functionStart = ti.getTokenStartOffset();
                if((ti = ts.next()) == null)
                    return null;
                // The next token must be ScriptText whose trimmed text equals the name, ignoring
                // case; otherwise this keyword is not the routine.
                if(ti.getTokenStyle() != "ScriptText" || !functionName.equalsIgnoreCase(ti.getTokenText().trim()))
                    continue;
                if((ti = ts.next()) == null)
                    return null;
                // A routine without parameters has no "(" after its name; its body follows.
                boolean noParameters = ti.getTokenStyle() != "Operator" || !"(".equals(ti.getTokenText());
                // A body without a parameter list can only match a specification that has no
                // parameters.
                if(noParameters && !parameterNames.isEmpty())
                    continue;
                int paramNum = 0;
                boolean named = false;
                do {
                    if(!noParameters && (ti = ts.next()) == null)
                        return null;
                    if(noParameters || ti.getTokenStyle() == "Operator" && ")".equals(ti.getTokenText())) {
                        // A different parameter count means another overload; the inner loop ends
                        // and the search goes on.
                        if(paramNum != parameterNames.size())
                            break;
                        // Depth starts at 0 and counts BEGIN up and END ... ";" down, so nested
                        // blocks balance. For example, in "procedure p is begin null; begin x;
                        // end; end p;" the depth goes 1, 2, 1, 0, and the text from "procedure"
                        // through the last ";" is returned.
                        int bracketLevel = 0;
                        do {
                            if((ti = ts.next()) == null)
                                break search;
                            if(ti.getTokenStyle() == "Keyword" && "begin".equalsIgnoreCase(ti.getTokenText()))
                                bracketLevel++;
                            else
                            if(ti.getTokenStyle() == "Keyword" && "end".equalsIgnoreCase(ti.getTokenText())) {
                                if((ti = ts.next()) == null)
                                    return null;
                                // Whitespace and a name between END and ";" are skipped, so
                                // "END ;" and "END name;" close a block as "END;" does.
                                while(ti.getTokenStyle() == "ScriptText")
                                    if((ti = ts.next()) == null)
                                        return null;
                                if(ti.getTokenStyle() == "Operator" && ";".equalsIgnoreCase(ti.getTokenText())) {
                                    bracketLevel--;
                                    if(bracketLevel == 0)
                                        return source.substring(functionStart, ti.getTokenStartOffset() + ti.getTokenLength());
                                }
                            }
                        } while(true);
                    }
                    // The first word of each parameter must match the spec's names in order; its
                    // mode, type and default, up to the next ",", are skipped.
                    if(ti.getTokenStyle() == "Operator" && ",".equals(ti.getTokenText()))
                        named = false;
                    // Only the first non-blank ScriptText token of each parameter is taken as its
                    // name; its first whitespace-separated word is compared. For example,
                    // specification names [a, b] against "(a in number, b number)" count up to 2
                    // before ")" and match.
                    if(ti.getTokenStyle() == "ScriptText" && !named) {
                        String parameterName = ti.getTokenText().trim();
                        if(parameterName.length() > 0) {
                            named = true;
                            if(paramNum < parameterNames.size() && new StringTokenizer(parameterName).nextToken().equalsIgnoreCase((String)parameterNames.get(paramNum)))
                                paramNum++;
                            else
                                break;
                        }
                    }
                } while(true);
            }
            return null;
        }
        catch(IOException ioe) {
            // An IOException here becomes an InternalError rather than a null result.
            throw new InternalError();
        }
    }

    /**
     * Maps a Keyword token reading function or procedure, in any case, to the upper-case literal
     * FUNCTION or PROCEDURE, and anything else to null.
     */
    private static String functionKeyword(TokenInfo ti) {
        if(ti.getTokenStyle() != "Keyword")
            return null;
        String tokenText = ti.getTokenText();
        if("function".equalsIgnoreCase(tokenText))
            return "FUNCTION";
        if("procedure".equalsIgnoreCase(tokenText))
            return "PROCEDURE";
        else
            return null;
    }

    static String parseComment(String comment) {
        comment = comment.substring(3, comment.length() - 2);
        String tokens[] = TextUtils.split(comment, '\n');
        StringBuffer result = new StringBuffer();
        boolean insideParam = false;
        for(int i = 0; i < tokens.length; i++) {
            String line = removeLeadingAsterisk(tokens[i]).trim();
            if(line.startsWith("@return")) {
                if(insideParam)
                    result.append("</ul>");
                String text = line.substring(7);
                result.append("<br>").append("<strong>Zwraca</strong> ").append(text);
                insideParam = false;
            } else
            if(line.startsWith("@param")) {
                if(!insideParam)
                    result.append("<ul>");
                String text = line.substring(6);
                result.append("<li>").append(text);
                insideParam = true;
            } else {
                // Any plain line closes an open parameter list, so a parameter description wrapped
                // onto a second line ends up outside the list.
                if(insideParam)
                    result.append("</ul>");
                result.append(line);
                insideParam = false;
            }
            result.append(' ');
        }

        if(insideParam)
            result.append("</ul>");
        return result.toString();
    }

    /**
     * Drops the leading whitespace and first '*' only when the asterisk is the first non-blank
     * character. For example, "  * text" becomes " text", while "text * x" is returned unchanged.
     */
    private static String removeLeadingAsterisk(String line) {
        int len = line.length();
        for(int i = 0; i < len; i++) {
            char c = line.charAt(i);
            if(c == '*')
                return line.substring(i + 1);
            if(!Character.isWhitespace(c))
                return line;
        }

        return line;
    }

    /**
     * Scans a package specification for FUNCTION and PROCEDURE keywords and records each
     * declaration from the keyword through the next ";", such as "function f(a number) return
     * number;", with its name and the comment directly before it. A comment is kept only when
     * nothing but blank text separates it from the keyword. Reading stops at the end of text or on
     * an IOException, and the routines found so far are kept.
     */
    static List extractFunctionDeclarations(ModuleInfo module, String source) throws SQLException {
        ArrayList functions = new ArrayList(10);
        TokenStream ts = new TokenStream(SyntaxHighlightingFeature.getPLSQLTokenizer(), new StringReader(source));
        int commentStart = -1;
        int commentEnd = -1;
        try {
            TokenInfo ti;
scan:
            while((ti = ts.next()) != null)  {
                String keyword;
                if((keyword = functionKeyword(ti)) != null) {
                    int functionStart = ti.getTokenStartOffset();
                    String comment = null;
                    if(commentStart != -1) {
                        comment = source.substring(commentStart, commentEnd);
                        if(comment.length() < 5 || !comment.startsWith("/**") || !comment.endsWith("*/"))
                            comment = null;
                    }
                    // Reset in every case, so a comment never attaches to a second routine.
                    commentStart = -1;
                    commentEnd = -1;
                    if((ti = ts.next()) == null)
                        break;
                    // A keyword not followed by a ScriptText token is not taken as a declaration,
                    // and scanning goes on from that token.
                    if(ti.getTokenStyle() != "ScriptText")
                        continue;
                    String name = ti.getTokenText().trim();
                    // A blank ScriptText token after the keyword is skipped once, and the next
                    // token's text is used as the name.
                    if(name.length() == 0) {
                        if((ti = ts.next()) == null)
                            break;
                        name = ti.getTokenText().trim();
                    }
                    do
                        if((ti = ts.next()) == null)
                            break scan;
                    while(ti.getTokenStyle() != "Operator" || !";".equals(ti.getTokenText()));
                    String declaration = source.substring(functionStart, ti.getTokenStartOffset() + ti.getTokenLength());
                    functions.add(new FunctionInfo(module, keyword, name, declaration, comment));
                } else
                if(ti.getTokenStyle() == "ScriptComment") {
                    int offset = ti.getTokenStartOffset();
                    // A comment that starts exactly where the previous one ended extends the span;
                    // one that starts later begins a new span, so after a gap only the last
                    // comment counts.
                    if(offset > commentEnd)
                        commentStart = offset;
                    commentEnd = ti.getTokenStartOffset() + ti.getTokenLength();
                } else
                if(ti.getTokenText().trim().length() > 0)
                    // Other code between a comment and a routine keeps the comment from it.
                    commentStart = -1;
            }
        }
        catch(IOException ioe) { }
        // Frees the unused slots, since the list is kept in the manager's cache.
        functions.trimToSize();
        return functions;
    }
}
