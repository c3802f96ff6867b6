/*
 * Attaches a marker to a text component, shows or hides it with the "marker-enabled" preference
 * (on by default) and colours its gutter column and mark painting from "marker-color". getMarker
 * keeps one Marker per component in the "marker" client property, so install and the jump action
 * share it. install's listener creates the gutter component and painter lazily on first enabling
 * and remembers the last applied state.
 */
package designer.editor.features;

import designer.editor.features.marker.ClassicPalioMarkAreaSelector;
import designer.editor.features.marker.GenericPalioMarkAreaSelector;
import designer.util.Disposal;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.gui.ExtendedAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Funkcjonalność markera.
 * <p>
 * Marker jest włączany zgodnie z preferencją <tt>marker-enabled</tt>, a jego
 * kolor pobierany jest z preferencji <tt>marker-color</tt>.
 */
public class MarkerFeature {

	/**
	 * Returns the cached marker when present; the generic flag only chooses the selector on first
	 * creation and is ignored afterwards.
	 */
	private static Marker getMarker(JTextComponent textComponent, boolean generic) {
		Marker m = (Marker) textComponent.getClientProperty("marker");

		if (m == null) {
			MarkAreaSelector selector = generic ? new GenericPalioMarkAreaSelector() : new ClassicPalioMarkAreaSelector();

			m = new Marker(selector);
			// A new marker has no painter, so nothing is painted until install enables it.
			m.setMarkPainter(null);
			m.install(textComponent);

			textComponent.putClientProperty("marker", m);
		}
		return m;
	}

	public static void install(final JTextComponent textComponent, final Preferences preferencesNode,
			final Gutter gutter, final boolean jPalio, Disposables d) {
		PreferenceChangeListener listener = new PreferenceChangeListener() {
			Marker marker;
			JComponent markerGutterComponent;
			Component filler;
			DefaultMarkPainter markPainter;
			boolean enabled = false;

			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt == null || "marker-enabled".equals(evt.getKey())) updateInstalled();
				else if ("marker-color".equals(evt.getKey())) updateColor();
			}

			void updateInstalled() {
				boolean enabled = preferencesNode.getBoolean("marker-enabled", true);

				if (enabled != this.enabled) {
					this.enabled = enabled;
					if (enabled) {
						if (marker == null) {
							createMarker();
						}
						marker.setMarkPainter(markPainter);

						if (filler != null) {
							gutter.remove(filler);
						}
						// The marker column goes to gutter index 2; the filler takes that slot
						// while disabled so neighbouring columns keep their places.
						gutter.add(markerGutterComponent, 2);
					}
					else {
						marker.setMarkPainter(null);
						gutter.remove(markerGutterComponent);

						if (filler == null) {
							filler = Utils.createFiller();
						}
						gutter.add(filler, 2);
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
				// If the first call finds the marker disabled, the state equals the initial false
				// and the block above is skipped, so the filler is added here.
				if (!enabled && filler == null) {
					filler = Utils.createFiller();
					gutter.add(filler, 2);
				}
			}

			void createMarker() {
				marker = getMarker(textComponent, jPalio);
				markerGutterComponent = marker.createGutterComponent();
				markPainter = new DefaultMarkPainter();
				// enabled is already true when this runs, so the text component is also repainted.
				updateColor();
			}

			void updateColor() {
				Color color = (Color) preferencesNode.get("marker-color");
				if (markerGutterComponent != null) {
					markerGutterComponent.setForeground(color);
				}
				if (markPainter != null) {
					markPainter.setColor(color);
				}
				// Repaints only while enabled, because the painter is detached otherwise.
				if (enabled) {
					textComponent.repaint();
				}
			}
		};
		listener.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(listener);
		if (d != null) {
			d.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, listener));
		}
	}

	public static Action createJumpToRelatedTokenAction(final JTextComponent textComponent, final boolean jPalio) {
		final Marker marker = getMarker(textComponent, jPalio);
		Action action = new ExtendedAction("Przeskocz do dope\u0142niaj\u0105cego elementu", new Property("MenuItemIcon",
				ResourceManager.getIcon("actions/jump-to-related-token.gif")), new Property("SmallIcon",
				ResourceManager.getIcon("actions/jump-to-related-token.gif")), new Property("AcceleratorKey",
				KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK))) {

			public void actionPerformed(ActionEvent evt) {
				Fragment mark = marker.getMark();

				if (mark != null) {
					// Moves the caret to the end of the current mark; with no mark the action does
					// nothing.
					textComponent.setCaretPosition(mark.getEndOffset());
				}
			}
		};
		ChangeListener l = new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				action.setEnabled(marker.getMark() != null);
			}
		};

		// Syncs once before listening, so the action starts disabled when there is no mark.
		l.stateChanged(null);
		marker.addChangeListener(l);
		// Binds Ctrl+J, the same key as the accelerator, to the name "jump-to-related-token" in
		// the component's input map.
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK),
				"jump-to-related-token");

		return action;
	}
}
