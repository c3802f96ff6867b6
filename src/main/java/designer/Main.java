/*
 * Starts the program either as an applet or through main. start records the applet and runs
 * Application.init and start only on its first call. main turns each key=value argument into a
 * system property, then initializes with no applet. stop exits only when applet.stop_closes_vm is
 * true. openURL loads a browser launcher by reflection and shows an error dialog on any failure.
 */
package designer;

import designer.util.Messages;

import java.applet.Applet;
import java.lang.reflect.Method;

import javax.swing.JApplet;

import torn.util.InitializationException;

/**
 Main entry point, both for applet & application purpose.
*/
public class Main extends JApplet {
	private static Applet applet;	
	/**
	 * Set on the first start call, so later start calls return before initializing again.
	 */
	private static boolean appletStarted = false; // used only for applet execution
	
	public static Applet getApplet() {
		return applet;
	}
	
	public void start() {
        // check if the applet hasn't been already started
        if (appletStarted)
            return;
        
        appletStarted = true;
		applet = this;
				
		try {
		    Application.init(this);
		    Application.start();
		} catch (InitializationException e) {		
			e.printStackTrace();
		}		
	}
	
	public void stop() {
		if (Globals.getBooleanParameter("applet.stop_closes_vm")) {
		    Application.exit();
		}		
	}
	
	
    public static void main(String args[]) throws Exception {        
		for (int i=0; i<args.length; i++) {
			String arg = args[i];
			
			int idx = arg.indexOf('=');
			// Rejects arguments with no '=' and arguments whose key would be empty. Only the first
			// '=' splits the argument, so "a=b=c" sets key "a" to "b=c".
			if (idx <= 0) {
    		    System.out.println("[WARNING] Argument is invalid : " + arg);
				continue;
			}
			
			String key = arg.substring(0, idx);
			String value = arg.substring(idx+1, arg.length());
			
			System.setProperty(key, value);
		}
        		
		try {
			Application.init(null);
			Application.start();
		} catch (InitializationException e) {
            System.out.println(e.getMessage());
		}
		
	}
	
	public static void openURL(String url) {
		try {
			// Loaded by reflection, so a missing launcher class or method ends in the error dialog
			// instead of stopping startup.
			Class browserLauncher = Class.forName("edu.stanford.ejalbert.BrowserLauncher");            
			Method openURL = browserLauncher.getMethod("openURL", String.class);
            openURL.invoke(null, new Object[] { url });        
		} catch (Exception e) {
            Messages.showErrorMessage(null, "Nie można otworzyć przeglądarki : " + e.getMessage());
		}
	}
}
