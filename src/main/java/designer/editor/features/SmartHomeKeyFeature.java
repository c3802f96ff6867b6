package designer.editor.features;

import designer.util.Disposal;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Installs Home key handling that moves the caret to the first non-whitespace character of the
 * line, controlled by the "smart-home-key-enabled" preference.
 */
public class SmartHomeKeyFeature
{
	public static void install (JTextComponent textComponent, Preferences preferences, 
								Disposables disposables)
	{
		// One handler serves both as the Home action and as the preference listener, so toggling
		// the preference changes key behavior without reinstalling it.
		HomeKeyHandler homeKeyHandler = new HomeKeyHandler (preferences, textComponent);

		// keep the `enabled` field in sync with preferences
		homeKeyHandler.preferenceChange (null);
			//	take initial `enabled` setting from the preferences
		preferences.addPreferenceChangeListener ("smart-home-key-enabled", homeKeyHandler);
			//	listen to changes of the preference and react
		
		if (disposables != null)
			disposables.add (Disposal.preferenceChangeListenerDisposal 
				(preferences, "smart-home-key-enabled", homeKeyHandler));
			//	schedule the unsubscription when the disposables are disposed
		
		//	Install the modified Home key handling action. The Home key is bound to the "home"
		//	action, which is looked up in the component's action map, so its behavior can be
		//	redefined by this handler.

		textComponent.getInputMap().put (KeyStroke.getKeyStroke (KeyEvent.VK_HOME, 0), "home");
			//	associate the Home key with an "home" action
		textComponent.getActionMap().put ("home", homeKeyHandler);
			//	redefine the meaning of the "home" action
	}
}
