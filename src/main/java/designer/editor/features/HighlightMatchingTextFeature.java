/*
 * Installs a HighlightHandler as the component's highlighter, applies its initial preference state
 * and registers it for changes on the given node. The optional disposal only unregisters the
 * preference listener.
 */
package designer.editor.features;

import designer.util.Disposal;

import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightMatchingTextFeature {
	public static void install(final JTextComponent textComponent,
			final SearchFeature searchFeature,  final Preferences preferences,
			Disposables disposables) {
		HighlightHandler handler = new HighlightHandler(searchFeature,
				textComponent, preferences);
		handler.preferenceChange(null);
		preferences.addPreferenceChangeListener(handler);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(
					preferences, handler));
		}
		// setHighlighter replaces whatever highlighter the component had before.
		textComponent.setHighlighter(handler);
	}
}
