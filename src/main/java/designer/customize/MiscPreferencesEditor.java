/*
 * Preferences editor page with five titled groups stacked vertically: tab size, undo limit,
 * indentation engine, selection colours and current-line highlighting. Each group builds its
 * controls, hands them to addControl under preference keys and lays them out inside a
 * LimitHeightPanel. The tab-size combo is kept in a field because the undo-limit field borrows its
 * sizes, so it must be assigned before that field is laid out; the constructor calls
 * createTabChooser first.
 */
package designer.customize;

import designer.editor.features.IndentationFeature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.NumberRange;

public class MiscPreferencesEditor extends AbstractPreferencesNodeEditor
{
	public MiscPreferencesEditor()
	{
		pane.add( createTabChooser());
		pane.add( createUndoRedoChooser());
		pane.add( createIndentEngineChooser());
		pane.add( createSelectionColorsChooser()); 
		pane.add( createLineAtCaretHighlighterChooser());
	}

	/**
	 * Offers 1, 2, 4 and 8 as presets; a new array is built on each call.
	 */
	private Integer[] getTabSizeList()
	{
		return new Integer[] { new Integer( 1 ), 
							   new Integer( 2 ), 
							   new Integer( 4 ), 
							   new Integer( 8 ) };
	}

	private Component createTabChooser()
	{
		tabSizeChooser = new NumericComboBox( DataModels.createComboBoxModel( getTabSizeList() ));
		tabSizeChooser.setMaximumRowCount( 20 );
		// The combo is given the bounds 1 and 100, wider than the four presets it lists.
		tabSizeChooser.setValidRange( 1, 100 );
		JCheckBox replaceWithSpacesControl = 
			new JCheckBox( "Zastępuj tabulacje spacjami" ); 
		
		addControl( "tab-size",
					AbstractControlAdapters.asAbstractControl( tabSizeChooser ));
		addControl( "replace-tabs-with-spaces",
					AbstractControlAdapters.asAbstractControl( replaceWithSpacesControl ));
		
		JLabel label = new JLabel( "Wielkość tabulacji" );
		label.setForeground( Color.black );

		// Label and combo share the first row, the label followed by a 40 px gap; the inset is
		// reset to 0 before the combo so it applies to the label only, and the checkbox gets the
		// next row via REMAINDER.
		JPanel controlsPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints constr = new GridBagConstraints();
		
		constr.weightx = -1;
		constr.fill = GridBagConstraints.NONE;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridwidth = 1;
		constr.insets.right = 40;
		controlsPanel.add( label, constr );
		constr.insets.right = 0;
		constr.gridwidth = GridBagConstraints.REMAINDER;
		controlsPanel.add( tabSizeChooser, constr );
		constr.gridwidth = GridBagConstraints.REMAINDER;
		controlsPanel.add( replaceWithSpacesControl, constr );
		
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( controlsPanel );
		setTitle( result, "Tabulacja" );
		return result;
	}

	public Component getPane()
	{
		return pane;
	}

	private Component createUndoRedoChooser()
	{
		// Preferred and maximum sizes are taken from tabSizeChooser so the field matches the
		// combo; if that field were still null when layout asks for a size, these overrides would
		// throw NullPointerException.
		NumericField undoRedoCountControl = new NumericField( Integer.class, 11 ) {
			public Dimension getPreferredSize()
			{
				return tabSizeChooser.getPreferredSize();
			}
			public Dimension getMaximumSize()
			{
				return tabSizeChooser.getMaximumSize();
			}
		};
		// Accepts whole numbers from 0 up to 999999.
		undoRedoCountControl.setRange( new NumberRange( new Integer( 0 ), new Integer( 999999 )));
		JCheckBox undoRedoAfterSaveEnabledControl = 
			new JCheckBox( "Pozwól na cofanie po zapisie" );
		
		addControl( "undo-redo-limit",
					AbstractControlAdapters.asAbstractControl( undoRedoCountControl ));
		addControl( "undo-after-save-enabled",
					AbstractControlAdapters.asAbstractControl( undoRedoAfterSaveEnabledControl ));
		
		JLabel label1 = new JLabel( "Pamięć zmian do wycofania" );
		label1.setForeground( Color.black );
		
		// First row: 6 px rigid gaps around the label, then the field, then glue pushing both
		// left; the second row holds the checkbox, also pushed left by glue.
		Box box1 = Box.createHorizontalBox();
		box1.add( Box.createRigidArea( new Dimension( 6, 0 )));
		box1.add( label1 );
		box1.add( Box.createRigidArea( new Dimension( 6, 0 )));
		box1.add( undoRedoCountControl );
		box1.add( Box.createHorizontalGlue());
		Box box2 = Box.createHorizontalBox();
		box2.add( undoRedoAfterSaveEnabledControl );
		box2.add( Box.createHorizontalGlue());
		
		JPanel result = new LimitHeightPanel( null );
		result.setLayout( new BoxLayout( result, BoxLayout.Y_AXIS ));
		result.add( box1 );
		result.add( box2 );
		setTitle( result, "Cofnij / przywróć" );
		return result;
	}

	private Component createIndentEngineChooser()
	{
		JComboBox engineChooser = new JComboBox( DataModels.createComboBoxModel( 
								IndentationFeature.getAvailableIndentEngineDescriptions()));
		// The combo lists engine descriptions while the adapter also receives the engine names.
		addControl( "indent-engine",
					AbstractControlAdapters.asAbstractControl( engineChooser, IndentationFeature.getAvailableIndentEngineNames() ));
		// Selects the first entry after registration; with an empty description list, JComboBox
		// throws IllegalArgumentException for index 0.
		engineChooser.setSelectedIndex( 0 );
		
		JPanel result = new LimitHeightPanel( new BorderLayout() );
		
		result.add( new JLabel( "Automatyczna indentacja  " ), BorderLayout.WEST ); 
		result.add( engineChooser, BorderLayout.CENTER );
		setTitle( result, "Indentacja" );
		return result;
	}

	private Component createSelectionColorsChooser()
	{
		JComboBox engineChooser = new JComboBox( DataModels.createComboBoxModel( 
								IndentationFeature.getAvailableIndentEngineDescriptions()));
		ColorField backgroundColorControl = new ColorField();
		ColorField foregroundColorControl = new ColorField();
		addControl( "selection-background",
					AbstractControlAdapters.asAbstractControl( backgroundColorControl ));
		addControl( "selection-foreground",
					AbstractControlAdapters.asAbstractControl( foregroundColorControl ));
		
		// Two rows of label and colour field, each label followed by a 40 px gap; gridwidth and
		// the right inset are switched back and forth because GridBagLayout copies the constraints
		// at each add.
		JPanel p = new JPanel( new GridBagLayout() );
	    GridBagConstraints c = new GridBagConstraints();
	    
		c.anchor = GridBagConstraints.WEST;
		c.weightx = -1;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.insets.right = 40;
		JLabel label1 = new JLabel( "Tło" );
		p.add( label1, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets.right = 0;
		p.add( backgroundColorControl, c );
		c.gridwidth = 1;
		c.insets.right = 40;
		JLabel label2 = new JLabel( "Tekst" );
		p.add( label2, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets.right = 0;
		p.add( foregroundColorControl, c );
		
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( p );
		setTitle( result, "Podświetlanie wybranego tekstu" );
		return result;
	}

	private Component createLineAtCaretHighlighterChooser()
	{
		JCheckBox lineAtCaretHighlighterEnabledControl = new JCheckBox( "Włączone" );
		ColorField lineAtCaretHighlighterColorControl = new ColorField();
		
		addControl( "highlight-line-at-cursor-enabled",
					AbstractControlAdapters.asAbstractControl( lineAtCaretHighlighterEnabledControl ));
		addControl( "highlight-line-at-cursor-color",
					AbstractControlAdapters.asAbstractControl( lineAtCaretHighlighterColorControl ));

		// Checkbox, 20 px strut, label and colour field flow left to right on a single row.
		JPanel result = new LimitHeightPanel( new FlowLayout( FlowLayout.LEFT ));
		result.add( lineAtCaretHighlighterEnabledControl );
		result.add( Box.createHorizontalStrut( 20 ));
		result.add( new JLabel( "Kolor " ));
		result.add( lineAtCaretHighlighterColorControl );
		setTitle( result, "Podświetlanie linii pod kursorem" );
		return result;
	}
	
	/**
	 * Etched titled border shared by all five groups.
	 */
	private static void setTitle( JComponent comp, String title )
	{
		comp.setBorder( new TitledBorder( BorderFactory.createEtchedBorder(), title ));
	}

	/**
	 * Pole tekstowe do wprowadzania liczb
	 * z listą rozwijaną.
	 */
	NumericComboBox tabSizeChooser;
	/**
	 * Initialised before the constructor body runs, although declared after it.
	 */
	private final JPanel pane = GUIUtils.createVerticalPanel();
}
