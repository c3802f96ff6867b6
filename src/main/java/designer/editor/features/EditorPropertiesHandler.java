/*
 * Keeps a text component's selection colors and background color in step with preference nodes.
 * Each handler applies the current values once and then registers for changes. When a Disposables
 * is given, the handler also adds a disposal that unregisters its listener.
 */
package designer.editor.features;

import designer.util.Disposal;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorPropertiesHandler {
	public static void installSelectionPreferencesHandler(
			final JTextComponent textComponent,
			final Preferences preferencesNode, Disposables disposables) {
		PreferenceChangeListener listener = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				// A null event is the initial call, and keys other than the two selection colors
				// are ignored. Both colors are reapplied together, whichever one changed.
				if (e == null || "selection-foreground".equals(e.getKey())
						|| "selection-background".equals(e.getKey())) {
					// The values are cast to Color, so a preference of another type throws
					// ClassCastException here.
					textComponent
							.setSelectionColor((Color) preferencesNode
									.get("selection-background"));
					textComponent
							.setSelectedTextColor((Color) preferencesNode
									.get("selection-foreground"));
				}
			}
		};
		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(listener);
		// Without a Disposables, the listener stays registered on the node.
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(
					preferencesNode, listener));
		}
	}

	public static void installColorPreferencesHandler(
			final JTextComponent textComponent,
			final Preferences preferencesNode, Disposables disposables) {
		PreferenceChangeListener listener = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				// The event is not inspected because this listener is registered for the
				// "background" key only.
				textComponent.setBackground((Color) preferencesNode.get("background"));
			}
		};
		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("background", listener);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(
					preferencesNode, "background", listener));
		}
	}
}
