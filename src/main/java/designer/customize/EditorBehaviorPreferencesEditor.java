/*
 * Preferences editor page holding one titled group with a single checkbox, handed to addControl
 * under the key smart-home-key-enabled; getPane returns the vertical panel the constructor fills.
 */
package designer.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class EditorBehaviorPreferencesEditor extends AbstractPreferencesNodeEditor
{
	public EditorBehaviorPreferencesEditor()
	{
		pane.add( createKeyBehaviorChooser() );
	}

	private Component createKeyBehaviorChooser()
	{
		JCheckBox smartHomeKeyEnableControl = new JCheckBox( "Sprytny klawisz HOME" );
		addControl( "smart-home-key-enabled", 
					AbstractControlAdapters.asAbstractControl( smartHomeKeyEnableControl ));
		
		Box controlsBox = Box.createHorizontalBox();
		controlsBox.add( smartHomeKeyEnableControl );
		
		// LimitHeightPanel caps the group's height at its preferred height so the vertical panel
		// does not stretch it.
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT )); 
		result.add( controlsBox );
		setTitle( result, "Zachowanie klawiszy" );
		return result;
	}
	
	public Component getPane()
	{
		return pane;
	}
	
	private static void setTitle( JComponent c, String title )
	{
		c.setBorder( new TitledBorder( BorderFactory.createEtchedBorder(), title ));
	}

	/**
	 * Though declared last, this initialiser runs before the constructor body, so pane exists when
	 * the constructor adds to it.
	 */
	private final JPanel pane = GUIUtils.createVerticalPanel();
}
