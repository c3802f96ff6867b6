/*
 * Loads and caches a database's modules and the routines declared in them, and shows them as a
 * two-level Swing tree. Module entities from the context's MODULES container become ModuleInfo
 * objects through ModuleFactory. Each module's specification and body text are read from
 * user_source on first demand and kept in per-module caches. ModuleContainerListener empties all
 * three caches whenever that container changes, and FunctionTreeRefresher makes the tree rebuild,
 * so the next lookup reloads from the database. Managers are shared per context through
 * getFunctionManager.
 */
package designer.functions;

import designer.db.DBContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.tree.TreeModel;

import torn.bo.ConnectionContext;
import torn.bo.DBException;
import torn.bo.DatabaseOperation;
import torn.bo.types.SQLTypeHandlers;
import torn.gui.AbstractTreeModel;
import torn.util.CollectionUtils;
import torn.util.Function;
import torn.util.TextUtils;

public class FunctionManager {

    /**
     * Built once and reused until the container listener resets the field to null; on a database
     * error an empty list is returned and not stored, so the next call tries again.
     */
    public List getModules() {
        try {
            if(modules == null) {
                Function moduleFactory = new ModuleFactory(this, 1);
                modules = Arrays.asList(CollectionUtils.mapArray(context.container("MODULES").getAll(), moduleFactory));
            }
            return modules;
        }
        catch(DBException db) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Linear case-insensitive search over the module list; null when nothing matches, which
     * includes the case where loading failed and the list is empty.
     */
    public ModuleInfo getModuleInfo(String moduleName) {
        Iterator it = getModules().iterator();
        ModuleInfo mi;
        do {
            if(!it.hasNext())
                return null;
            mi = (ModuleInfo)it.next();
        } while(!mi.getName().equalsIgnoreCase(moduleName));
        return mi;
    }

    /**
     * Expects a qualified "module.function" name: for example "PKG.CALC" looks up module PKG, then
     * routine CALC in it, both ignoring case. A name with no dot gives null, and with overloads
     * the first declaration in specification order is returned.
     */
    public FunctionInfo getFunctionInfo(String name) {
        if(TextUtils.countChars(name, '.') < 1)
            return null;
        String nameArray[] = TextUtils.split(name, '.');
        String moduleName = nameArray[0];
        String functionName = nameArray[1];

        ModuleInfo moduleInfo = getModuleInfo(moduleName);
        if(moduleInfo == null)
            return null;
        Iterator it = moduleInfo.getFunctions().iterator();
        FunctionInfo fi;
        do {
            if(!it.hasNext())
                return null;
            fi = (FunctionInfo)it.next();
        } while(!fi.getName().equalsIgnoreCase(functionName));
        return fi;
    }

    /**
     * Created on first use and kept; its constructor registers the refresher that keeps views in
     * step with the module container.
     */
    public TreeModel getFunctionTreeModel() {
        if(functionTreeModel == null)
            functionTreeModel = new FunctionTreeModel(this);
        return functionTreeModel;
    }

    /**
     * One manager per context; the weak map lets an entry go once its context is no longer
     * referenced elsewhere. The manager refers to its context, so the map holds it weakly too.
     */
    public static FunctionManager getFunctionManager(DBContext ctx) {
        WeakReference ref = (WeakReference)functionManagerCache.get(ctx);
        FunctionManager fm = ref == null ? null : (FunctionManager)ref.get();
        if(fm == null) {
            fm = new FunctionManager(ctx);
            // When the earlier manager has been collected, a fresh one is made, which reloads
            // everything from the database.
            functionManagerCache.put(ctx, new WeakReference(fm));
        }
        return fm;
    }

    public FunctionManager(DBContext ctx) {
        functionsCache = new HashMap();
        moduleSourceCache = new HashMap();
        modules = null;
        context = ctx;
        // Ties this manager's caches to the container, so any change to the module set clears
        // them.
        ctx.container("MODULES").addEntityContainerListener(new ModuleContainerListener(this));
    }

    /**
     * Opens the named module's package specification as a character stream over its source rows in
     * line order; the stream closes the result set itself once the rows run out.
     */
    private InputStream moduleDeclarationInputStream(String moduleName) throws SQLException, IOException {
        String query = (new StringBuffer()).append("SELECT line, text FROM user_source WHERE UPPER(name) = UPPER(").append(SQLTypeHandlers.stringHandler.format(moduleName)).append(") AND ").append("type='PACKAGE' ").append("ORDER BY line").toString();
        ResultSet rs = context.getModule().getConnectionContext().executeQuery(query);
        return new ModuleSourceStream(this, rs);
    }

    /**
     * Reads the package specification (type PACKAGE), joins its rows and lets Parser pull out the
     * declared routines. The list is cached per module; a database error gives an empty list that
     * is not cached.
     */
    List getFunctions(final ModuleInfo module) {
        try {
            List result = (List)functionsCache.get(module);
            if(result == null) {
                DatabaseOperation dbop = new DatabaseOperation() {

                    public Object run(ConnectionContext ctx) throws SQLException {
                        ResultSet rs = ctx.executeQuery((new StringBuffer()).append("SELECT line, text FROM user_source WHERE upper(name) = upper(").append(SQLTypeHandlers.stringHandler.format(module.getName())).append(") AND ").append("type='PACKAGE' ").append("ORDER BY line").toString());
                        StringBuffer text = new StringBuffer();
                        // Rows are appended with no separator, in the order fixed by ORDER BY
                        // line.
                        for(; rs.next(); text.append(rs.getString(2)));
                        String moduleSource = text.toString();
                        return Parser.extractFunctionDeclarations(module, moduleSource);
                    }
                };
                result = (List)context.getModule().execute(dbop);
                functionsCache.put(module, result);
            }
            return result;
        }
        catch(DBException db) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Same scheme as getFunctions, but for the package body (type PACKAGE BODY), returning the
     * whole text that FunctionInfo.getSource then searches for one routine. A database error gives
     * null, which is not cached.
     */
    String getModuleSource(final ModuleInfo module) {
        try {
            String result = (String)moduleSourceCache.get(module);
            if(result == null) {
                DatabaseOperation dbop = new DatabaseOperation() {

                    public Object run(ConnectionContext ctx) throws SQLException {
                        ResultSet rs = ctx.executeQuery((new StringBuffer()).append("SELECT line, text FROM user_source WHERE upper(name) = upper(").append(SQLTypeHandlers.stringHandler.format(module.getName())).append(") AND ").append("type='PACKAGE BODY' ").append("ORDER BY line").toString());
                        StringBuffer text = new StringBuffer();
                        for(; rs.next(); text.append(rs.getString(2)));
                        return text.toString();
                    }
                };
                result = (String)context.getModule().execute(dbop);
                moduleSourceCache.put(module, result);
            }
            return result;
        }
        catch(DBException db) {
            return null;
        }

    }

    final DBContext context;
    /**
     * ModuleInfo does not override equals or hashCode, so both caches are keyed by object
     * identity; the ModuleInfo objects made after a reload get fresh entries.
     */
    final HashMap functionsCache;
    final HashMap moduleSourceCache;
    private TreeModel functionTreeModel;
    /**
     * Null until first loaded and again after each container change; package-private so
     * ModuleContainerListener can reset it.
     */
    List modules;
    private final static WeakHashMap functionManagerCache = new WeakHashMap();

    /**
     * A fixed string root whose children are the modules; each module's children are its
     * functions, which are the leaves. A node of any other kind makes the navigation methods throw
     * RuntimeException.
     */
    static final class FunctionTreeModel extends AbstractTreeModel {

        /**
         * Index lookups go straight to the manager's lists, so each call reflects the current
         * caches.
         */
        public Object getChild(Object parent, int index) {
            if(parent == root)
                return manager.getModules().get(index);
            // Functions have no children, so asking for one is always out of range.
            if(parent instanceof FunctionInfo)
                throw new IndexOutOfBoundsException();
            if(parent instanceof ModuleInfo)
                return ((ModuleInfo)parent).getFunctions().get(index);
            else
                throw new RuntimeException();
        }

        public int getChildCount(Object parent) {
            if(parent == root)
                return manager.getModules().size();
            if(parent instanceof FunctionInfo)
                return 0;
            if(parent instanceof ModuleInfo)
                return ((ModuleInfo)parent).getFunctions().size();
            else
                throw new RuntimeException();
        }

        public int getIndexOfChild(Object parent, Object child) {
            if(parent == root)
                return manager.getModules().indexOf(child);
            if(parent instanceof FunctionInfo)
                return -1;
            if(parent instanceof ModuleInfo)
                return ((ModuleInfo)parent).getFunctions().indexOf(child);
            else
                throw new RuntimeException();
        }

        public Object getRoot() {
            return root;
        }

        public boolean isLeaf(Object node) {
            return node instanceof FunctionInfo;
        }

        private final Object root;
        private final FunctionManager manager;

        public FunctionTreeModel(FunctionManager fm) {
            manager = fm;
            root = "ROOT";
            // Every tree model adds its own listener, so views get a structure-changed event on
            // each module change.
            fm.context.container("MODULES").addEntityContainerListener(new FunctionTreeRefresher(this));
        }
    }
}
