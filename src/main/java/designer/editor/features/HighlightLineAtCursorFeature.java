/*
 * Turns the current-line highlight on and off and recolors it as preferences change, keeping one
 * highlighter per text component inside the listener. The listener runs once to apply the initial
 * state and is then registered for all keys of the node.
 */
package designer.editor.features;

import designer.util.Disposal;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import torn.editor.features.LineAtCursorHighlighter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightLineAtCursorFeature {
	public static void install(final JTextComponent textComponent,
			final Preferences preferencesNode, Disposables disposables) {
		PreferenceChangeListener listener = new PreferenceChangeListener() {
			// Created lazily the first time the feature is enabled, and reused after that.
			LineAtCursorHighlighter highlighter;

			public void preferenceChange(PreferenceChangeEvent e) {
				if (e == null) {
					updateEnabled();
				} else if ("highlight-line-at-cursor-enabled".equals(e.getKey())) {
					updateEnabled();
				} else if ("highlight-line-at-cursor-color".equals(e.getKey())) {
					updateColor();
				}
			}

			void updateEnabled() {
				// Defaults to off when the preference is missing.
				if (preferencesNode.getBoolean(
						"highlight-line-at-cursor-enabled", false)) {
					if (highlighter == null) {
						highlighter = new LineAtCursorHighlighter();
						highlighter.setHighlighterColor((Color) preferencesNode
								.get("highlight-line-at-cursor-color"));
					}
					highlighter.install(textComponent);
				} else {
					// Uninstalls only when the highlighter exists and reports a component, which
					// means it is currently installed.
					if (highlighter != null
							&& highlighter.getTextComponent() != null) {
						highlighter.uninstall(textComponent);
					}
				}
			}

			void updateColor() {
				// Before the first enable there is nothing to recolor, because the color is read
				// when the highlighter is created. After creation, color changes apply even while
				// the feature is disabled.
				if (highlighter != null) {
					highlighter
							.setHighlighterColor((Color) preferencesNode
									.get("highlight-line-at-cursor-color"));
				}
			}
		};
		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(listener);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(
					preferencesNode, listener));
		}
	}
}
