/*
 * Turns line wrapping on or off by copying the "line-wrap-enabled" preference, or the caller's
 * default, into the component's "lineWrap" client property. One listener, registered for that key
 * only, applies the value and then forwards the same event to every check box made by
 * createMenuElement; those boxes write the preference when toggled.
 */
package designer.editor.features;

import designer.util.Disposal;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

/**
 * Odpowiada za zawijanie linii.
 * <p>
 * Menu-capable.
 */
public class LineWrapFeature implements MenuCapable {

	private final Preferences preferencesNode;
	private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

	public LineWrapFeature(final JTextComponent textComponent, final Preferences preferencesNode,
			final boolean defaultValue, Disposables d) {
		this.preferencesNode = preferencesNode;

		PreferenceChangeListener listener = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				// Boxed to a Boolean so it can be compared with the client property; on the first
				// call the property is null, so it is always set.
				Boolean val = preferencesNode.getBoolean("line-wrap-enabled", defaultValue) ? Boolean.TRUE : Boolean.FALSE;

				// Zawijanie przekazywane jest komponentowi przez właściwość
				// kliencką "lineWrap".
				if (!val.equals(textComponent.getClientProperty("lineWrap"))) {
					textComponent.putClientProperty("lineWrap", val);
				}

				// Propagacja zdarzenia do pozostałych listenerów,
				// po wykonaniu czynności wewnętrznych.
				Iterator iter = LineWrapFeature.this.preferencesListeners.iterator();

				while (iter.hasNext()) {
					PreferenceChangeListener listener = (PreferenceChangeListener) iter.next();

					// Forwards the original event, which is null on the constructor's first call,
					// when no updaters exist yet.
					listener.preferenceChange(evt);
				}
			}
		};

		listener.preferenceChange(null);
		// Registered for this one key, so changes to other preferences never reach it.
		preferencesNode.addPreferenceChangeListener("line-wrap-enabled", listener);
		if (d != null) {
			d.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "line-wrap-enabled", listener));
		}
	}

	public JMenuItem createMenuElement() {
		final JCheckBoxMenuItem element = new JCheckBoxMenuItem("Zawijanie linii");

		element.setBorder(new EmptyBorder(0, 10, 0, 0));
		element.setPreferredSize(new Dimension(element.getPreferredSize().width, 20));

		class Updater implements ChangeListener, PreferenceChangeListener {

			public void stateChanged(ChangeEvent evt) {
				preferencesNode.put("line-wrap-enabled", element.isSelected() ? Boolean.TRUE : Boolean.FALSE);
			}

			public void preferenceChange(PreferenceChangeEvent evt) {
				element.setSelected(preferencesNode.getBoolean("line-wrap-enabled", false));
			}
		}

		Updater updater = new Updater();

		// Sets the box before attaching the change listener, so this setSelected does not write
		// the preference back.
		updater.preferenceChange(null);
		element.addChangeListener(updater);
		preferencesListeners.add(updater);

		return element;
	}
}
