/*
 * Represents one database package by name and hands its function list and body source to the
 * owning FunctionManager, which loads and caches them. Its declaration is built as "PACKAGE name",
 * and its documentation is always the same fixed placeholder. Equality is object identity, and the
 * manager's caches use these objects as keys.
 */
package designer.functions;

import java.util.List;

public class ModuleInfo {

    public ModuleInfo(FunctionManager functionManager, String name) {
        this.functionManager = functionManager;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List getFunctions() {
        // Served from the manager's cache, so repeated calls return the same list until the module
        // container changes.
        return functionManager.getFunctions(this);
    }

    public String toString() {
        return name;
    }

    public String getDeclaration() {
        return (new StringBuffer()).append("PACKAGE ").append(name).toString();
    }

    public String getDeclarationAsHTML() {
        return (new StringBuffer()).append("<strong><font color=\"#000080\">PACKAGE</strong></font> <strong><font color=\"#000000\">").append(name).append("</strong></font> ").toString();
    }

    public String getDocumentationAsHTML() {
        return "<center><strong><font color=\"A00000\">(Brak dokumentacji)</font></strong></center>";
    }

    public String getSource() {
        // Null when the body could not be read from the database.
        return functionManager.getModuleSource(this);
    }

    private final FunctionManager functionManager;
    private final String name;
}
