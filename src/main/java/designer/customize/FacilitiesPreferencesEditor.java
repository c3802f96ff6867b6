/*
 * Preferences editor page with two titled groups of checkboxes, one for tree behaviour and one for
 * the object editing module, stacked in a vertical Box. Each checkbox is wrapped by
 * AbstractControlAdapters and handed to addControl under its preference key before being placed in
 * its group. getPane exposes the Box, which the field initialiser creates before the constructor
 * adds the groups.
 */
package designer.customize;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import torn.gui.AbstractControlAdapters;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FacilitiesPreferencesEditor extends AbstractPreferencesNodeEditor
{
	public FacilitiesPreferencesEditor()
	{
		// Tree options come first, then object-module options, fixing their top-to-bottom order.
		pane.add( createTreeBehaviorFacilitiesChooser());
		pane.add( createObjectModuleFacilitiesChooser());
	}

	private Component createObjectModuleFacilitiesChooser()
	{
		JCheckBox historyButtonsEnabledControl = 
			new JCheckBox( "Przyciski historii edycji" );
		JCheckBox modifiedObjectsFastAccessEnabledControl = 
			new JCheckBox( "Szybki dostęp do zmodyfikowanych obiektów" ); 
		JCheckBox favoriteObjectsFastAccessEnabledControl =
			new JCheckBox( "Szybki dostęp do wybranych obiektów" );
		
		addControl( "object-editor-history-enabled",
					AbstractControlAdapters.asAbstractControl( 
														historyButtonsEnabledControl ));
		addControl( "modified-objects-fast-access-enabled",
					AbstractControlAdapters.asAbstractControl( 
												modifiedObjectsFastAccessEnabledControl ));
		addControl( "favorite-objects-fast-access-enabled",
					AbstractControlAdapters.asAbstractControl( 
												favoriteObjectsFastAccessEnabledControl ));
		
		// No layout is passed because BoxLayout needs the panel itself as its target, so it is set
		// once the panel exists; Y_AXIS stacks the checkboxes one per row.
		JPanel result = new LimitHeightPanel( null );
		result.setLayout( new BoxLayout( result, BoxLayout.Y_AXIS ));
		result.add( historyButtonsEnabledControl );
		result.add( modifiedObjectsFastAccessEnabledControl );
		result.add( favoriteObjectsFastAccessEnabledControl );
		setTitle( result, "Moduł edycji obiektów" );
		return result;
	}

	private Component createTreeBehaviorFacilitiesChooser()
	{
		JCheckBox selectionTypeSelectSubtypesEnabledControl = 
			new JCheckBox( "Selekcja kategorii wybiera wszystkie podkategorie" );
		JCheckBox autoExpandCategoryTreeEnabledControl = 
			new JCheckBox( "Automatycznie rozwijaj drzewa kategorii" );
		
		addControl( "selecting-type-selects-subtypes",
					AbstractControlAdapters.asAbstractControl( 
												selectionTypeSelectSubtypesEnabledControl ));
		addControl( "auto-expand-category-trees-enabled",
				    AbstractControlAdapters.asAbstractControl( 
				    							autoExpandCategoryTreeEnabledControl ));
		
		// Same construction as the object-module group; LimitHeightPanel keeps each group at its
		// preferred height inside the vertical Box.
		JPanel result = new LimitHeightPanel( null );
		result.setLayout( new BoxLayout( result, BoxLayout.Y_AXIS ));
		result.add( selectionTypeSelectSubtypesEnabledControl );
		result.add( autoExpandCategoryTreeEnabledControl );
		setTitle( result, "Zachowanie drzew" );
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
	 * Created by its initialiser before the constructor body runs, despite being declared after
	 * the methods.
	 */
	private final Container pane = Box.createVerticalBox();

}
