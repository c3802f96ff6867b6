/*
 * Builds a preferences page with two titled groups: a radio group that chooses when the profile is
 * loaded at login, and a checkbox for saving it before logout. Each control is registered with
 * addControl under its preference key. Both are disabled when the application parameter
 * application.authentication_schema is "no-authentication".
 */
package designer.customize;

import designer.Globals;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.gui.JRadioGroup;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class ProfileManagementPreferencesEditor extends AbstractPreferencesNodeEditor 
{
    private final JPanel pane;
    
    public ProfileManagementPreferencesEditor()
    {
        pane = GUIUtils.createVerticalPanel();
        pane.add(createLoadProfileOptionsChooser());
        pane.add(createSaveProfileOptionsChooser());
    }

		private Component createLoadProfileOptionsChooser()
		{
			// Labels pair by position with the values given at addControl, so both arrays must
			// keep the same length and order.
			JRadioGroup loadOptionsRadioGroup = new JRadioGroup("Wczytaj przy logowaniu",
				new Object[] { "Nigdy", "Przy pierwszym logowaniu", "Przy każdym logowaniu"});
			
			// A disabled control is still registered below; only user editing is blocked.
			if ("no-authentication".equals(Globals.getStringParameter("application.authentication_schema")))
				loadOptionsRadioGroup.setEnabled(false);
			
		  // For example, selecting the second radio option corresponds to "on-first-login".
		  addControl("load-on-login", AbstractControlAdapters.asAbstractControl(loadOptionsRadioGroup, 
		  	new Object[] { "never", "on-first-login", "on-each-login" }));
		  
		  JPanel optionsPanel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
		  optionsPanel.add(loadOptionsRadioGroup);
		  
		  setTitle(optionsPanel, "Wczytywanie profilu");
			return optionsPanel;
		}
		
		
		private Component createSaveProfileOptionsChooser()
		{
			JCheckBox onLogoutSave = new JCheckBox("Zapisz przed wylogowaniem");

			if ("no-authentication".equals(Globals.getStringParameter("application.authentication_schema")))
				onLogoutSave.setEnabled(false);

		  addControl("save-on-logout", AbstractControlAdapters.asAbstractControl(onLogoutSave));

		  JPanel optionsPanel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
		  optionsPanel.add(onLogoutSave);

			setTitle(optionsPanel, "Zapisywanie profilu");
			return optionsPanel;
		}

    public Component getPane()
    {
        return pane;
    }

		/**
		 * Gives each group an etched border carrying the title text.
		 */
		private static void setTitle(JComponent component, String title)
		{
			component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
		}

}
