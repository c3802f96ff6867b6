/*
 * Builds a preferences page with one titled group for highlighting matching text in the editor. It
 * holds a checkbox that enables highlighting and a color field for the highlight color, laid out
 * in a horizontal box, each registered under its own preference key via addControl.
 */
package designer.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class SearchPreferencesEditor extends AbstractPreferencesNodeEditor 
{
    private final JPanel pane;
    
    public SearchPreferencesEditor()
    {
        pane = GUIUtils.createVerticalPanel();
        pane.add(createHighlightMatchingTextChooser());
    }

	private Component createHighlightMatchingTextChooser()
	{
		JCheckBox highlightOptionChooser = new JCheckBox("Włączone");
		ColorField highlightColorField = new ColorField();

		// The two controls are registered independently, and nothing here disables the color field
		// when the checkbox is cleared.
		addControl("highlight-matching-text-enabled", AbstractControlAdapters.asAbstractControl(highlightOptionChooser));
		addControl("highlight-matching-text-color", AbstractControlAdapters.asAbstractControl(highlightColorField));

		Box selectionBox = Box.createHorizontalBox();
		selectionBox.add(highlightOptionChooser);
		// A 20-pixel gap separates the checkbox from the color label.
		selectionBox.add(Box.createHorizontalStrut(20));
		selectionBox.add(new JLabel("Kolor "));
		selectionBox.add(highlightColorField);
		
		JPanel highlightPanel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
		highlightPanel.add(selectionBox);

		setTitle(highlightPanel, "Podświetlanie fragmentów tekstu w edytorze");
		return highlightPanel;
	}

    /**
     * Returns the panel built once in the constructor.
     */
    public Component getPane()
    {
        return pane;
    }

		private static void setTitle(JComponent component, String title)
		{
			component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
		}
}
