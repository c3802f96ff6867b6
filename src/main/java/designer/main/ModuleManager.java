/*
 * Registers a fixed set of application modules when the class loads, then opens, closes and builds
 * menu actions for them by id. The static blocks only construct proxies, because each proxy's
 * constructor adds itself to the shared id map and to the two accessibility lists.
 * Context-dependent proxies keep one module per database context and drop it when that context is
 * removed. The context-independent proxy keeps a single module. Every public entry point resolves
 * the id through getProxy and acts on the application's active context, so an unknown id raises
 * NoSuchElementException.
 */
package designer.main;

import designer.Application;
import designer.Globals;
import designer.db.ContextListener;
import designer.db.DBContext;
import designer.gui.DesignerFrame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import torn.dynamic.Dynamic;
import torn.util.ResourceManager;

/**
 * A facility to open modules.
 */
public class ModuleManager {

    /**
     * Maps a module id to its proxy and is filled only by the ModuleProxy constructor. A second
     * proxy with the same id would replace the first here, while its id would be appended to the
     * lists again.
     */
    private static final HashMap proxies =
        new HashMap(17);


    /**
     * Ids of modules flagged for jPalio, kept in registration order. The classic list below
     * follows the same rule for its own flag.
     */
    private static final ArrayList jPalio_accessibleList =
        new ArrayList(10);

    private static final ArrayList classicPalio_accessibleList =
        new ArrayList(10);

    //================================================================
    //-------------------------- modules -----------------------------
    //================================================================

    static {
            // Each instance is created for its constructor's side effects and is kept alive
            // through the proxies map. The last two arguments are the jPalio and classic flags, so
            // this module is listed only as classic-accessible.
            new   ContextDependentModuleProxy(
                              "CONFIGURATION_MANAGER",
                              "&Konfiguracja",
                              "Konfiguracja PALIO",
                              "designer.modules.ConfigurationManager",
                              "small/gearwheel.gif",
                              false,
                              true);

            new ContextDependentModuleProxy(
                              "OBJECT_MANAGER",
                              "&Obiekty",
                              "Zarządzanie obiektami",
                              "designer.modules.ObjectManager",
                              "small/objects.gif",
                              true,
                              true);


            new ContextDependentModuleProxy(
                              "PAGE_MANAGER",
                              "&Strony",
                              "Zarządzanie stronami",
                              "designer.modules.PageManager",
                              "small/document.gif",
                              true,
                              true);


            new ContextDependentModuleProxy(
                              "PARAMETERS_MODULE",
                              "&Parametry",
                              "Modyfikacja parametrów",
                              "designer.modules.ParametersModule",
                              "small/chain.gif",
                              false,
                              true);


            new ContextDependentModuleProxy(
                              "SOURCE_MANAGER",
                              "Źró&dła",
                              "Zarządzanie źródłami",
                              "designer.modules.SourceManager",
                              "small/data-connection.gif",
                              false,
                              true);


            new ContextDependentModuleProxy(
                              "ROLE_MANAGER",
                              "&Role",
                              "Zarządzanie rolami",
                              "designer.modules.RoleManager",
                              "small/users.gif",
                              false,
                              true);

            // The flags are reversed here, so this module appears only in the jPalio list.
            new ContextDependentModuleProxy(
                              "PRIVILEDGES_MANAGER",
                              "Przywi&leje",
                              "Zarządzanie przywilejami",
                              "designer.modules.PriviledgesManager",
                              "small/key.gif",
                              true,
                              false);

            // The only context-independent module, so one editor instance is shared by all
            // database contexts.
            new ContextIndependentModuleProxy(
                              "PREFERENCES_EDITOR",
                              "Pre&ferencje",
                              "Edycja preferencji użytkownika",
                              "designer.modules.PreferencesEditor",
                              "small/hammer.gif",
                              true,
                              true);
    }

    static  {
        // This block runs after the one above, so when the parameter is true this module is
        // appended last to both lists. When it is false, no proxy exists and any call with this id
        // throws NoSuchElementException.
        if (Globals.getBooleanParameter("modules.repository")) {
                new ContextDependentModuleProxy(
                          "REPOSITORY_MANAGER",
                          "&Repozytorium",
                          "Zarządzanie repozytorium",
                          "designer.modules.RepositoryManager",
                          "small/repository.gif",
                          true,
                          true);
        }
    }

    // --------------------------------------------------------------------

    public static String[] getJPalioAccessibleModules() {
        // Returns a fresh array on every call, in registration order, so callers can change it
        // without affecting the list.
        return (String[]) jPalio_accessibleList.toArray(
            new String[jPalio_accessibleList.size()]);
    }

    public static String[] getClassicPalioAccessibleModules() {
        return (String[]) classicPalio_accessibleList.toArray(
            new String[classicPalio_accessibleList.size()]);
    }

    /**
     * The single lookup used by all operations; an id with no registered proxy throws instead of
     * returning null.
     */
    private static ModuleProxy getProxy(String moduleId) {
        ModuleProxy proxy = (ModuleProxy) proxies.get(moduleId);
        if (proxy == null)
            throw new NoSuchElementException("No module exists with id : " + moduleId);
        return proxy;
    }

    public static void closeModule(String id) {
        // The close goes through getModule, so for a context with no cached module yet, one is
        // instantiated just to be closed.
        getProxy(id).close(Application.getActiveContext());
    }

    /**
     * Like closeModule, this may create the module for the active context if it has not been built
     * yet.
     */
    static DesignerFrame getFrameForModule(String moduleId) {
        return MainFrame.getInstance().getEnvironment().getFrameForModule(
            getProxy(moduleId).getModule(Application.getActiveContext()));

    }

    public static Module openModule(String id) {
        return getProxy(id).open(Application.getActiveContext());
    }

    /**
     * The proxy is resolved now, so a bad id fails when the action is built, not when it is
     * clicked. The click itself goes through openModule and therefore uses whichever context is
     * active at that moment. The name is short or long as requested, the tooltip is always the
     * long name, and an icon is set only if one loads.
     */
    static Action openModuleAction(final String id, boolean shortNames) {
        final ModuleProxy proxy = getProxy(id);
        Icon icon = proxy.getIcon();
        Action action = new AbstractAction() {
                            public void actionPerformed(ActionEvent ae) {
                                ModuleManager.openModule(id);
                            }
                        };
        action.putValue(Action.NAME, shortNames ? proxy.getShortName() : proxy.getLongName());
        action.putValue(Action.SHORT_DESCRIPTION, proxy.getLongName());
        if (icon != null)
            action.putValue(Action.SMALL_ICON, icon);
        return action;
    }

    // --------------------------------------------------------------------


    abstract static class ModuleProxy {

        /**
         * Immutable descriptors. className is the module class instantiated reflectively, and
         * iconName is a resource path that may be null.
         */
        protected final String id, shortName, longName, className, iconName;

        ModuleProxy(
                String id,
                String shortName,
                String longName,
                String className,
                String iconName,
                boolean   jPalio_accessible,
                boolean   classicPalio_accessible) {
            this.id = id;
            this.shortName = shortName;
            this.longName = longName;
            this.className = className;
            this.iconName = iconName;

            // Registration happens inside the constructor, before any subclass constructor body
            // runs. So the proxy is reachable through the map before ContextDependentModuleProxy
            // adds itself as a context listener.
            proxies.put(id, this);

            if (jPalio_accessible)
                jPalio_accessibleList.add(id);
            if (classicPalio_accessible)
                classicPalio_accessibleList.add(id);
        }

        public String getId() {
            return id;
        }

        public Icon getIcon() {
            // The icon is fetched from ResourceManager on each call rather than cached. A null
            // icon name yields a null icon.
            return iconName == null ? null : ResourceManager.getIcon(iconName);
        }

        public String getShortName() {
            return shortName;
        }

        public String getLongName() {
            return longName;
        }

        /**
         * Returns the module for the context, creating it lazily if needed, without showing it.
         */
        public abstract Module getModule(DBContext context);

        /**
         * Shows the module in the main environment and returns it.
         */
        public abstract Module open(DBContext context);

        public void close(DBContext context) {
            MainFrame.getInstance().getEnvironment().closeModule(getModule(context));
        }

    }




    /**
     * Keeps a separate module instance for each database context and
     * disposes it when the context is removed.
     */
    final static class ContextDependentModuleProxy extends ModuleProxy implements ContextListener {

        /**
         * Maps each DBContext to the module created for it; entries are removed only in
         * contextRemoved.
         */
        private final HashMap moduleCache = new HashMap(7);

        ContextDependentModuleProxy(
                String id,
                String shortName,
                String longName,
                String className,
                String iconName,
                boolean   jPalio_accessible,
                boolean   classicPalio_accessible) {
            super(id, shortName, longName, className, iconName, jPalio_accessible, classicPalio_accessible);
            // Without this listener registration, modules of removed contexts would never be
            // disposed or evicted from the cache.
            Application.addContextListener(this);
        }

        public Module getModule(DBContext context) {
            Module module = (Module) moduleCache.get(context);
            if (module == null) {
                // The module's constructor receives the context as its single argument.
                module = (Module) Dynamic.instantiate(className, Module.class, new Object[] {context});
                // The icon name is set before caching, so every cached module already carries it.
                module.setIconName(iconName);
                moduleCache.put(context, module);
            }
            return module;
        }

        public void contextAdded(DBContext context) {
        }

        public void activeContextChanged(DBContext oldContext, DBContext newContext) {
        }

        /**
         * A context that never had this module is ignored. Otherwise the module is disposed first
         * and then evicted, so a later getModule for the same context builds a new one.
         */
        public void contextRemoved(DBContext context) {
            Module module = (Module) moduleCache.get(context);
            if (module != null) {
                module.dispose();
                moduleCache.remove(context);
            }
        }

        public Module open(DBContext context) {
            Module module = getModule(context);
            // Passes false to the environment, whereas the context-independent proxy passes true.
            MainFrame.getInstance().getEnvironment().openModule(module, false);
            return module;
        }
    }

    final static class ContextIndependentModuleProxy extends ModuleProxy {

        ContextIndependentModuleProxy(
                String id,
                String shortName,
                String longName,
                String className,
                String iconName,
                boolean   jPalio_accessible,
                boolean   classicPalio_accessible) {
            super(id, shortName, longName, className, iconName, jPalio_accessible, classicPalio_accessible);

        }

        /**
         * A single lazily created instance shared by every context. This class has no path that
         * resets it.
         */
        Module module = null;

        /**
         * The context argument is ignored; the first call creates the module and later calls
         * return the same instance.
         */
        public Module getModule(DBContext context) {
            if (module == null) {
                    // Uses the no-argument form, unlike the context-dependent proxy, which passes
                    // the context to the constructor.
                    module = (Module) Dynamic.instantiate(className, Module.class);
                module.setIconName(iconName);
            }
            return module;
        }

        public Module open(DBContext context) {
            Module module = getModule(context);
            MainFrame.getInstance().getEnvironment().openModule(module, true);
            return module;
        }
    }
}
