/*
 * Shows or hides a line-number column in slot 0 of an editor gutter, following the
 * "line-numbering-enabled" preference, and colours it from "line-numbering-color". The constructor
 * builds one preference listener that owns the pane, a filler and the last applied state, runs it
 * once, then registers it for every key. Check boxes from createMenuElement write the preference
 * and are re-synced only when updateEnabled finishes and calls each of them with a null event.
 */
package designer.editor.features;

import designer.util.Disposal;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

/**
 * Oferuje funkcjonalność numerowania linijek w edytorze.
 * <p>
 * Stan funkcjonalności zależny jest od wartości preferencji
 * <tt>line-numbering-enabled</tt>. Kolor tekstu numerów linijek pobierany jest
 * z preferencji <tt>line-numbering-color</tt>.
 */
public class LineNumberingFeature implements MenuCapable {

	private final Preferences preferencesNode;
	/**
	 * Check-box updaters from createMenuElement; updateEnabled walks them after applying a change
	 * so each re-reads the preference.
	 */
	private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

	public LineNumberingFeature(final JTextComponent textComponent, final Gutter gutter, Preferences preferencesNode, Disposables d) {
		this.preferencesNode = preferencesNode;

		PreferenceChangeListener listener = new PreferenceChangeListener() {
			LineNumberPane lineNumberPane = null;
			Component filler;
			boolean enabled = false;

			public void preferenceChange(PreferenceChangeEvent evt) {

				// A null event means "apply the current state", which is how the constructor makes
				// its first call; other keys are ignored.
				if (evt == null || "line-numbering-enabled".equals(evt.getKey())) {
					updateEnabled();
				}
				else if ("line-numbering-color".equals(evt.getKey())) {
					updateColor();
				}
			}

			void updateColor() {
				if (lineNumberPane != null) {
					lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
				}
			}

			void updateEnabled() {
				boolean enabled = preferencesNode.getBoolean("line-numbering-enabled", false);

				// Only a real change touches the gutter, so the same value arriving again does not
				// add the pane a second time.
				if (enabled != this.enabled) {
					this.enabled = enabled;
					if (enabled) {
						if (lineNumberPane == null) {
							createLineNumberPane();
						}
						lineNumberPane.setTextComponent(textComponent);

						if (filler != null) {
							gutter.remove(filler);
						}
						// Index 0 keeps line numbers as the first gutter column; the filler takes
						// the same slot while hidden, so the other columns keep their positions.
						gutter.add(lineNumberPane, 0);
					}
					else {
						lineNumberPane.setTextComponent(null);
						gutter.remove(lineNumberPane);

						if (filler == null) {
							filler = Utils.createFiller();
						}
						gutter.add(filler, 0);
					}
					Component parent = gutter.getParent();

					if (parent != null) {
						parent.invalidate();
						parent.validate();
						parent.repaint();
					}
					else {
						gutter.invalidate();
					}
				}
				// If the first call finds the preference off, both flags are false and the block
				// above is skipped, so the filler is added here to keep slot 0 occupied.
				if (!enabled && filler == null) {
					filler = Utils.createFiller();
					gutter.add(filler, 0);
				}

				// Propagacja zdarzenia do pozostałych listenerów,
				// po wykonaniu czynności wewnętrznych.
				Iterator iter = LineNumberingFeature.this.preferencesListeners.iterator();

				while (iter.hasNext()) {
					PreferenceChangeListener listener = (PreferenceChangeListener) iter.next();

					listener.preferenceChange(null);
				}
			}

			void createLineNumberPane() {
				lineNumberPane = new LineNumberPane();
				lineNumberPane.setAlign(SwingConstants.RIGHT);

				Font font = UIManager.getFont("TextPane.font");

				// Plain style at 95% of the text pane font size, e.g. 12 pt becomes 11.4 pt.
				font = font.deriveFont(Font.PLAIN, font.getSize() * 0.95F);
				lineNumberPane.setFont(font);
				lineNumberPane.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));

				// Upewnia się, że tekst ma kolor zgodny z preferencją.
				lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
			}
		};

		// Applies the stored preference at once; no menu updater exists yet at this point.
		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(listener);
		if (d != null) {
			d.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, listener));
		}
	}

	public JMenuItem createMenuElement() {
		final JCheckBoxMenuItem element = new JCheckBoxMenuItem("Numerowanie linii");

		element.setBorder(new EmptyBorder(0, 10, 0, 0));
		element.setPreferredSize(new Dimension(element.getPreferredSize().width, 20));

		class Updater implements ChangeListener, PreferenceChangeListener {

			public void stateChanged(ChangeEvent evt) {
				preferencesNode.put("line-numbering-enabled", element.isSelected() ? Boolean.TRUE : Boolean.FALSE);
			}

			public void preferenceChange(PreferenceChangeEvent evt) {
				element.setSelected(preferencesNode.getBoolean("line-numbering-enabled", false));
			}
		}

		Updater updater = new Updater();

		// The box is set from the preference before the change listener is attached, so this
		// initial setSelected does not write the value back.
		updater.preferenceChange(null);
		element.addChangeListener(updater);
		preferencesListeners.add(updater);

		return element;
	}
}
