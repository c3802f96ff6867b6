/*
 * Attaches an indentation manager to a text component and picks its engine by class name from the
 * "indent-engine" preference, limited to the names listed here. The listener applies the
 * preference once and then again on each change of that key.
 */
package designer.editor.features;

import designer.util.Disposal;

import javax.swing.text.JTextComponent;

import torn.editor.indent.IndentEngine;
import torn.editor.indent.IndentationManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

public class IndentationFeature {
	private static IndentEngine indentEngine;
	/**
	 * This array is parallel to indentEngineDescriptions: the same index pairs a class name with
	 * its label, and the null entry pairs with the first description.
	 */
	private static final String indentEngineNames[] = {
			null, "torn.editor.indent.SimpleIndentEngine" };
	private static final String indentEngineDescriptions[] = {
			"Brak", "Prosta automatyczna indentacja" };

	public static void install(final JTextComponent textComponent,
			final Preferences preferencesNode, Disposables disposables) {
		final IndentationManager indentationManager = new IndentationManager();
		indentationManager.install(textComponent);
		PreferenceChangeListener listener = new PreferenceChangeListener() {
			@Override
			public void preferenceChange(PreferenceChangeEvent e) {
				String engineName = (String) preferencesNode.get("indent-engine");
				// A stored name that is not in the list is replaced by null, the same value as the
				// list's own null entry. For example, an unknown class name ends up passed as
				// null.
				if (engineName != null && ! CollectionUtils.contains(indentEngineNames, engineName)) {
					engineName = null;
				}
				indentationManager.setIndentEngineByName(engineName);
			}
		};
		listener.preferenceChange(null);
		preferencesNode
				.addPreferenceChangeListener("indent-engine", listener);
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(
					preferencesNode, "indent-engine", listener));
		}
	}

	/**
	 * Returns the array itself, in the same order as the descriptions.
	 */
	public static String[] getAvailableIndentEngineNames() {
		return indentEngineNames;
	}

	public static String[] getAvailableIndentEngineDescriptions() {
		return indentEngineDescriptions;
	}
}
