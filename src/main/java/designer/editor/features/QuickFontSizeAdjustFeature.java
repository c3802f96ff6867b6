package designer.editor.features;

import designer.util.Disposal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Udostępnia funkcjonalność zmiany rozmiaru czcionki stylu. Menu Capable.
 *
 * Rozmiar czcionki jest przeliczany, gdy:
 * <ul>
 * <li>zmieni się styl (np. jego skala czcionki);</li>
 * <li>zmieni się rozmiar bazowy z preferencji <tt>font-size</tt>.</li>
 * </ul>
 */
public class QuickFontSizeAdjustFeature implements MenuCapable {

	private final Style style;

	public QuickFontSizeAdjustFeature(Style style, Preferences preferencesNode, Disposables d) {
		this.style = style;

		class Updater implements ChangeListener, PreferenceChangeListener {

			public void stateChanged(ChangeEvent evt) {
				// Zmiana stylu.
				udjustFontSize();
			}

			public void preferenceChange(PreferenceChangeEvent evt) {
				// Zmiana rozmiaru bazowego.
				udjustFontSize();
			}

			void udjustFontSize() {
				Integer adjustedSize;
				// Any of these attributes may be absent; prefSize is taken as non-null.
				Integer currentSize = (Integer) style.getAttribute(StyleConstants.FontSize);
				Integer prefSize = (Integer) preferencesNode.get("font-size");
				Float fontScale = (Float) style.getAttribute(FontScaleAttribute);

				// The size is the preferred size times the style's scale, e.g. 12 × 1.3 = 15.6,
				// rounded to 16.
				if (fontScale != null && fontScale.floatValue() != 1.0F) {
					adjustedSize = new Integer(Math.round(prefSize.intValue() * fontScale.floatValue()));
				}
				else {
					adjustedSize = prefSize;
				}
				// FontSize is written only when it changes, which stops the style's own change
				// event from looping back into this method.
				if (!adjustedSize.equals(currentSize)) {
					style.addAttribute(StyleConstants.FontSize, adjustedSize);
				}
			}
		}

		Updater updater = new Updater();

		updater.udjustFontSize();
		style.addChangeListener(updater);
		preferencesNode.addPreferenceChangeListener("font-size", updater);
		if (d != null) {
			d.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "font-size", updater));
			d.add(Disposal.changetListenerDisposal(style, updater));
		}
	}

	public static final String FontScaleAttribute = "FontScale";

	public JMenuItem createMenuElement() {
		JMenu menu = new JMenu("Wielko\u015b\u0107 czcionki");

		menu.setIcon(ResourceManager.getIcon("small/font.gif"));
		menu.add(new QuickFontSizeAdjustMenuItem(this, "Najmniejsza", 0.75F));
		menu.add(new QuickFontSizeAdjustMenuItem(this, "Mniejsza", 0.9F));
		menu.add(new QuickFontSizeAdjustMenuItem(this, "Normalna", 1.0F));
		menu.add(new QuickFontSizeAdjustMenuItem(this, "Wi\u0119ksza", 1.3F));
		menu.add(new QuickFontSizeAdjustMenuItem(this, "Najwi\u0119ksza", 1.75F));

		return menu;
	}

	/**
	 * Element menu powiązany z <tt>QuickFontSizeAdjustFeature</tt>.
	 * <p>
	 * Element jest zaznaczony tylko wtedy, gdy skala czcionki stylu jest równa
	 * skali wskazanej przez dany element.
	 * </p>
	 */
	static final class QuickFontSizeAdjustMenuItem extends JCheckBoxMenuItem implements ActionListener, ChangeListener {

		private final Float fontScale;
		private final QuickFontSizeAdjustFeature feature;

		/**
		 * @param fontScale
		 *            skala czcionek, względna w stosunku do preferencji.
		 */
		public QuickFontSizeAdjustMenuItem(QuickFontSizeAdjustFeature feature, String name, float fontScale) {
			super(name);

			this.feature = feature;
			this.fontScale = new Float(fontScale);
			this.addActionListener(this);
			// The item of the style's scale starts checked (the 1.0 item while it has none); after
			// that, stateChanged keeps the check in sync with the style's scale.
			Object styleScale = feature.style.getAttribute(FontScaleAttribute);
			this.setState(styleScale != null ? this.fontScale.equals(styleScale) : fontScale == 1.0F);

			feature.style.addChangeListener(this);
		}

		public void actionPerformed(ActionEvent evt) {
			// Only the scale is stored; the style change event then makes the feature recompute
			// FontSize.
			feature.style.addAttribute(QuickFontSizeAdjustFeature.FontScaleAttribute, fontScale);
		}

		public void stateChanged(ChangeEvent evt) {
			setSelected(fontScale.equals(feature.style.getAttribute(FontScaleAttribute)));
		}
	}
}
