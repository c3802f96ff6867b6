/*
 * Builds menu and combo box controls that let the user choose how text in the given styles is
 * case-converted: unchanged, upper case or lower case. Each control writes its choice into the
 * "TextConversion" attribute of every style through setTextConversion. Each control listens for
 * change events on the first style only, so all controls built on the same styles stay in sync
 * whichever one made the change. Every factory call syncs its new control once from the current
 * attribute before returning it.
 */
package designer.editor.features;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;

import torn.editor.syntax.TextConversion;
import torn.editor.syntax.TextConversionFactory;
import torn.gui.DataModels;
import torn.util.ResourceManager;

public class ContextSensitiveTextConversionFeature {
	private static JMenuItem createMenuItem(String label, final Style[] styles, final TextConversion textConversion) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(label);
		// Serves as both the click handler and the style listener for one checkbox item, so each
		// item gets its own instance.
		class ChangeHandler implements ActionListener, ChangeListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A click that leaves the item unchecked writes nothing. After a write, the
				// style's change event re-syncs every item; choosing upper case, for example,
				// unchecks the other two items of the menu.
				if (item.isSelected()) {
					setTextConversion(styles, textConversion);
				}
			}

			@Override
			public void stateChanged(ChangeEvent e) {
				// This is an identity comparison, so the item is checked only when the stored
				// attribute is the very object this item was built with. When getAttribute returns
				// null, the item built with a null conversion is the one that gets checked.
				item.setSelected((styles[0].getAttribute("TextConversion") == textConversion));
			}
		}
		ChangeHandler handler;
		item.addActionListener(handler = new ChangeHandler());
		// Registering on styles[0] and then calling stateChanged(null) makes the item show the
		// current state before it is ever displayed. The event argument is unused, so null is
		// accepted.
		styles[0].addChangeListener(handler);
		handler.stateChanged(null);
		return item;
	}

	public static JMenu createMenu(String label, Style[] styles) {
		JMenu menu = new JMenu(label);
		menu.setIcon(ResourceManager.getIcon("small/blank.gif"));
		menu.add(createMenuItem("Normalnie", styles, null));
		menu.add(createMenuItem("Dużymi literami", styles, TextConversionFactory.upperCaseConversion()));
		menu.add(createMenuItem("Małymi literami", styles, TextConversionFactory.lowerCaseConversion()));
		return menu;
	}

	public static Component createComboBoxPane(String label, Style[] styles) {
		Box hbox = Box.createHorizontalBox();
		hbox.add(new JLabel(label));
		hbox.add(Box.createHorizontalStrut(2));
		hbox.add(createComboBox(styles));
		// Capping the maximum size at the preferred size keeps a box-layout parent from stretching
		// the label and the combo.
		hbox.setMaximumSize(hbox.getPreferredSize());
		return hbox;
	}

	public static JComboBox createComboBox(final Style[] styles) {
		final JComboBox combo = new JComboBox(DataModels.createComboBoxModel(new Object[] { "Normalnie", "Dużymi literami", "Małymi literami",}));
		class ChangeHandler implements ActionListener, ChangeListener {
			public void actionPerformed(ActionEvent e) {
				TextConversion conversion;
				// The index order must match the model entries: 0 clears the conversion, 1 sets
				// upper case and 2 sets lower case. An index of -1 (no selection) falls to the
				// default and also clears it.
				switch (combo.getSelectedIndex()) {
				case 0:
					conversion = null;
					break;
				case 1:
					conversion = TextConversionFactory.upperCaseConversion();
					break;
				case 2:
					conversion = TextConversionFactory.lowerCaseConversion();
					break;
				default:
					conversion = null;
					break;
				}
				setTextConversion(styles, conversion);
			}

			/**
			 * The selection is left unchanged when the attribute holds some other conversion
			 * object. Selecting an index here may fire actionPerformed, which writes the same
			 * value back; setTextConversion skips styles that already hold that value.
			 */
			public void stateChanged(ChangeEvent e) {
				Object conversion = styles[0].getAttribute("TextConversion");
				if (conversion == null) {
					combo.setSelectedIndex(0);
				} else if (conversion == TextConversionFactory.upperCaseConversion()) {
					combo.setSelectedIndex(1);
				} else if (conversion == TextConversionFactory.lowerCaseConversion()) {
					combo.setSelectedIndex(2);
				}
			}
		}
		ChangeHandler handler;
		combo.addActionListener(handler = new ChangeHandler());
		styles[0].addChangeListener(handler);
		handler.stateChanged(null);
		return combo;
	}

	/**
	 * Applies one conversion to every style, and a null conversion removes the attribute instead
	 * of storing null. Styles that already hold the same object are skipped, so no needless change
	 * events fire.
	 */
	private static void setTextConversion(Style[] styles, TextConversion textConversion) {
		for (int i = 0; i < styles.length; i++) {
			Style style = styles[i];
			if (style.getAttribute("TextConversion") == textConversion) {
				continue;
			}
			if (textConversion != null) {
				style.addAttribute("TextConversion", textConversion);
			} else {
				style.removeAttribute("TextConversion");
			}
		}
	}
}
