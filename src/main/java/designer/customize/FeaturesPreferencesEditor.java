/*
 * Preferences editor page with four titled groups stacked vertically: auto-completion, marker,
 * text block collapsing and syntax highlighting. Each group creates its controls, registers them
 * with addControl under preference keys, and lays them out. In the auto-completion and collapsing
 * groups, a change listener on the main checkbox enables or disables the dependent controls to
 * match its selection. getPane returns the Box filled by the constructor.
 */
package designer.customize;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FeaturesPreferencesEditor extends AbstractPreferencesNodeEditor
{
	public FeaturesPreferencesEditor()
	{
		pane.add( createAutoTextChooser() );
		// The adding order fixes the groups' top-to-bottom order.
		pane.add( createMarkerChooser());
		pane.add( createTextBlockCollapsingChooser());
		pane.add( createSyntaxHighlightingChooser());
	}
	
	private Component createAutoTextChooser()
	{
		final JCheckBox autoTextEnableControl =
			new JCheckBox( "Włączone" );
		final JCheckBox htmlTextEnableControl =
			new JCheckBox( "Wstawianie tagów HTML" );
		final JCheckBox plsqlTextEnabledControl =
			new JCheckBox( "Wstawianie kodu PL/SQL" );
		// Disabled like the unselected main switch; its change listener below keeps them in step.
		htmlTextEnableControl.setEnabled( false );
		plsqlTextEnabledControl.setEnabled( false );

		// podpięcie zachowania
		autoTextEnableControl.addChangeListener( new ChangeListener()
		{
			// Reads the selection rather than the event, so after any state change of the
			// checkbox, including programmatic ones, both sub-options are enabled exactly when it
			// is selected.
			public void stateChanged( ChangeEvent e )
			{
				boolean b = autoTextEnableControl.isSelected();
				htmlTextEnableControl.setEnabled( b );
				plsqlTextEnabledControl.setEnabled( b );
			}

		} );

		addControl( "auto-text-enabled",
					AbstractControlAdapters.asAbstractControl( autoTextEnableControl ) );
		addControl( "auto-text-html",
					AbstractControlAdapters.asAbstractControl( htmlTextEnableControl ) );
		addControl( "auto-text-plsql",
					AbstractControlAdapters.asAbstractControl( plsqlTextEnabledControl ) );

		// One control per row: GridBagLayout copies the constraints on each add, so later changes
		// to c, such as the 20 px left inset, affect only the sub-options added after them.
		JPanel controlsPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.weightx = -1;
		c.fill = GridBagConstraints.NONE;
		
		// REMAINDER ends the row after each component, putting each on its own line.
		c.gridwidth = GridBagConstraints.REMAINDER;
		controlsPanel.add( autoTextEnableControl, c );
		c.insets.left = 20;
		controlsPanel.add( htmlTextEnableControl, c );
		controlsPanel.add( plsqlTextEnabledControl, c );
		
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( controlsPanel );
		setTitle( result, "Automatyczne uzupełnianie" );
		return result;
	}	

	private Component createSyntaxHighlightingChooser()
	{
		JCheckBox cssHighlightEnabledControl = new JCheckBox( "Włącz podświetlanie arkuszy CSS" ); 
		addControl( "css-syntax-highlighting-enabled",
					AbstractControlAdapters.asAbstractControl( cssHighlightEnabledControl ));
		// FlowLayout left-aligns the checkbox instead of stretching it across the group.
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( cssHighlightEnabledControl );
		setTitle( result, "Podświetlanie składni" );
		return result;
	}

	private Component createMarkerChooser()
	{
		JCheckBox isEnabled = new JCheckBox( "Włączony" );
		ColorField colorField = new ColorField();
		
		// Two keys, marker-enabled and marker-color, are registered here; no listener links them,
		// so the colour stays editable while the marker is off.
		addControl( "marker-enabled",
					AbstractControlAdapters.asAbstractControl( isEnabled ));
		addControl( "marker-color",
					AbstractControlAdapters.asAbstractControl( colorField ));
		
		// Checkbox, a 20 px gap, a label and the colour picker share one horizontal row.
		Box labelBox = Box.createHorizontalBox();
		labelBox.add( isEnabled );
		labelBox.add( Box.createHorizontalStrut( 20 ));
		labelBox.add( new JLabel( "Kolor " ));
		labelBox.add( colorField );
		
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( labelBox );
		setTitle( result, "Marker" );
		return result;
	}

	private Component createTextBlockCollapsingChooser()
	{
		final JCheckBox collapsingEnabledControl = new JCheckBox( "Włączone" );
		final ColorField collapsingColorControl = new ColorField();
		final JCheckBox collapsingScriptEnabledControl = 
			new JCheckBox( "Uwzględniaj bloki skryptu PL/SQL" );
		final JCheckBox collapsingTagsEnabledControl = new JCheckBox( "Uwzględniaj elementy HTML" );
		final StringListPopupControl collapsingTagsListControl = new StringListPopupControl();
		// Disabled like the unselected main switch; its change listener below keeps them in step.
		collapsingScriptEnabledControl.setEnabled( false );
		collapsingTagsEnabledControl.setEnabled( false );
		// Its pane, not the control itself, is what gets enabled or disabled, here and in the
		// listener.
		collapsingTagsListControl.getPane().setEnabled( false );
		
		addControl( "text-block-collapsing-enabled",
					AbstractControlAdapters.asAbstractControl( collapsingEnabledControl ));
		addControl( "text-block-collapsing-color",
					AbstractControlAdapters.asAbstractControl( collapsingColorControl ));
		addControl( "text-block-collapsing-script",
					AbstractControlAdapters.asAbstractControl( collapsingScriptEnabledControl ));
		addControl( "text-block-collapsing-tags",
					AbstractControlAdapters.asAbstractControl( collapsingTagsEnabledControl ));
		// The tag list control is passed to addControl directly, not wrapped by
		// AbstractControlAdapters like the other controls.
		addControl( "text-block-collapsing-tag-list",
					collapsingTagsListControl );
		
		Box collapsingControlsBox1 = Box.createHorizontalBox();
		collapsingControlsBox1.add( collapsingEnabledControl );
		collapsingControlsBox1.add( Box.createHorizontalStrut( 20 ));
		collapsingControlsBox1.add( new JLabel( "Kolor " ) );
		collapsingControlsBox1.add( collapsingColorControl );
		
		collapsingEnabledControl.addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e )
			{
				// The colour field is left out, so it stays editable regardless of the main
				// switch.
				boolean b = collapsingEnabledControl.isSelected();
				collapsingScriptEnabledControl.setEnabled( b );
				collapsingTagsEnabledControl.setEnabled( b );
				collapsingTagsListControl.getPane().setEnabled( b );
			}
			
		});
		
		JPanel controlPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.weightx = -1;
		c.fill = GridBagConstraints.NONE;
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Rows: the enable and colour box alone, then the script checkbox indented 20 px, then the
		// tags checkbox with gridwidth 1 sharing its row with the tag list pane, which REMAINDER
		// closes.
		controlPanel.add( collapsingControlsBox1, c );
		c.insets.left = 20;
		controlPanel.add( collapsingScriptEnabledControl, c );
		c.gridwidth = 1;
		controlPanel.add( collapsingTagsEnabledControl, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		controlPanel.add( collapsingTagsListControl.getPane(), c );
		
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( controlPanel );
		setTitle( result, "Ukrywanie bloków tekstu" );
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
	 * Initialised before the constructor body runs, although declared after it.
	 */
	private final Container pane = Box.createVerticalBox();

}
