/*
 * Installs a TabHandler that makes Tab insert spaces while "replace-tabs-with-spaces" is on, and
 * supplies it with cached strings of spaces.
 */
package designer.editor.features;

import designer.util.Disposal;

import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Odpowiada za zastępowanie tabulacji spacjami.
 */
public class ReplaceTabsWithSpacesFeature {

	public static void install(final JTextComponent textComponent, final Preferences preferencesNode,
			Disposables disposables) {
		TabHandler tabHandler = new TabHandler(preferencesNode, textComponent);

		tabHandler.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(tabHandler);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, tabHandler));
		}
		// The action is always registered under "tab"; TabHandler adds or removes the Tab key
		// binding to that name.
		textComponent.getActionMap().put("tab", tabHandler);
	}

	static String spaces(int length) {
		// Lengths past the cache (a tab size may be up to 100) are built on each call.
		String s = length < spaceStrings.length ? spaceStrings[length] : null;

		// Each cached length is built once, e.g. spaces(4) creates four spaces on the first call
		// and returns the stored string later.
		if (s == null) {
			StringBuffer b = new StringBuffer(length);

			for (int i = length; --i >= 0;) {
				b.append(' ');
			}
			s = b.toString();
			if (length < spaceStrings.length) spaceStrings[length] = s;
		}
		return s;
	}

	private static final String[] spaceStrings = new String[80];

}
