/*
 * Describes one FUNCTION or PROCEDURE found in a module's package specification by
 * Parser.extractFunctionDeclarations, holding its keyword, name, declaration text and optional doc
 * comment. Parameter names are parsed from the declaration on first request and then cached. The
 * routine's body is found on demand in the module's package body by Parser.extractFunctionSource,
 * using the keyword, name and those parameter names, so overloads with different parameter lists
 * resolve to their own bodies.
 */
package designer.functions;

import java.util.Collections;
import java.util.List;

public class FunctionInfo implements Comparable {

    public FunctionInfo(ModuleInfo module, String keyword, String name, String declaration, String comment) {
        this.keyword = keyword;
        this.module = module;
        this.name = name;
        this.declaration = declaration;
        this.comment = comment;
    }

    /**
     * Parsed once and kept; callers get a read-only view, so the cached list cannot be changed
     * through it.
     */
    public List getParameterNames() {
        if(parameterNames == null)
            parameterNames = Parser.constructParameterNamesList(declaration);
        return Collections.unmodifiableList(parameterNames);
    }

    public String getDocumentationAsHTML() {
        if(comment == null)
            return "<center><strong><font color=\"A00000\">(Brak dokumentacji)</font></strong></center>";
        else
            return Parser.parseComment(comment);
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getDeclarationAsHTML() {
        return Parser.functionDeclarationAsHTML(declaration);
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public String getSource() {
        // The module supplies the whole package body, or null when it could not be read, in which
        // case the result is null too.
        return Parser.extractFunctionSource(module.getSource(), keyword, name, getParameterNames());
    }

    public ModuleInfo getModule() {
        return module;
    }

    public String getQualifiedName() {
        return (new StringBuffer()).append(module.getName()).append('.').append(name).toString();
    }

    /**
     * Case-sensitive ordering by name only, so overloads with the same name compare as equal.
     */
    public int compareTo(Object obj) {
        return getName().compareTo(((FunctionInfo)obj).getName());
    }

    private final ModuleInfo module;
    private final String keyword;
    private final String name;
    private final String declaration;
    private final String comment;
    private List parameterNames;
}
