package designer.editor.features;

import javax.swing.JMenuItem;

/**
 * Funkcjonalność edytora zdolna do utworzenia własnego elementu menu.
 */
public interface MenuCapable {

	/**
	 * Tworzy element menu.
	 */
	public JMenuItem createMenuElement();
}
