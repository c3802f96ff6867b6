/*
 * Static factories that each return a Disposable capturing its arguments. Calling dispose() undoes
 * one listener registration or releases one resource. Several factories name the removal method as
 * a string passed to Dynamic.invoke, so the host's type is not checked at compile time and any
 * object with a matching method can be passed.
 */
package designer.util;

import designer.Application;
import designer.db.ContextListener;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import torn.dynamic.Dynamic;
import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class Disposal {
	public static Disposable preferenceChangeListenerDisposal(final Preferences node, final PreferenceChangeListener p) {
		return new Disposable() {
			public void dispose() {
				node.removePreferenceChangeListener(p);
			}
		};
	}
	
	public static Disposable preferenceHierarchyChangeListenerDisposal(final Preferences node, final HierarchyChangeListener p) {
		return new Disposable() {
			public void dispose() {
				node.removeHierarchyChangeListener(p);
			}
		};
	}
	
	/**
	 * This overload removes the listener only from the named preference, matching a registration
	 * made for that single preference.
	 */
	public static Disposable preferenceChangeListenerDisposal(final Preferences node, final String preferenceName, final PreferenceChangeListener p) {
		return new Disposable() {
			public void dispose() {
				node.removePreferenceChangeListener(preferenceName, p);
			}
		};
	}
	
	/**
	 * The host is an Object, so removal goes through Dynamic.invoke by method name with the
	 * listener as the only argument.
	 */
	public static Disposable propertyChangeListenerDisposal(final Object host, final String propertyName, final PreferenceChangeListener p) {
		return new Disposable() {
			public void dispose() {
				Dynamic.invoke(host, "removePropertyChangeListener", new Object[] {p});
			}
		};
	}
	
	public static Disposable documentListenerDisposal(final Document document, final DocumentListener l) {
		return new Disposable() {
			public void dispose() {
				document.removeDocumentListener(l);
			}
		};
	}
	
	/**
	 * Removes the listener from the application-wide context listener list instead of from a
	 * specific object.
	 */
	public static Disposable contextListenerDisposal(final ContextListener l) {
		return new Disposable() {
			public void dispose() {
				Application.removeContextListener(l);
			}
		};
	}
	
	public static Disposable changetListenerDisposal(final Object host, final ChangeListener l) {
		return new Disposable() {
			public void dispose() {
				Dynamic.invoke(host, "removeChangeListener", new Object[] {l});
			}
		};
	}
	
	public static Disposable modificationStateListenerDisposal(final EditContext editContext, final ChangeListener l) {
		return new Disposable() {
			public void dispose() {
				editContext.removeModificationStateListener(l);
			}
		};
	}
	
	/**
	 * Empties the collection but leaves the collection object itself usable.
	 */
	public static Disposable clearContentDisposal(final Collection c) {
		return new Disposable() {
			public void dispose() {
				c.clear();
			}
		};
	}
	
	/**
	 * Calls a no-argument dispose method on the host by name, for objects that do not implement
	 * Disposable.
	 */
	public static Disposable genericDisposal(final Object host) {
		return new Disposable() {
			public void dispose() {
				Dynamic.invoke(host, "dispose");
			}
		};
	}
	
	/**
	 * Passes the component to the host's uninstall method by name, undoing an install of that
	 * component on the host.
	 */
	public static Disposable uninstallDisposal(final Object host, final Object component) {
		return new Disposable() {
			public void dispose() {
				Dynamic.invoke(host, "uninstall", new Object[] {component});
			}
		};
	}
	
	public static Disposable ancestorListenerDisposal(final JComponent c, final AncestorListener l) {
		return new Disposable() {
			public void dispose() {
				c.removeAncestorListener(l);
			}
		};
	}
}
