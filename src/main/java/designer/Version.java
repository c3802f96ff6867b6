package designer;

import designer.util.Utils;

import java.net.URL;
import java.util.Properties;

public class Version {
	
	static {
		URL u = Version.class.getResource("/designer/version.properties");
		if (u != null) {
			Properties p = Utils.getFileContentAsProperties(u);
			appVersion = (String)p.get("version");
			appReleaseDate = (String)p.get("date");			
			appCopyright = (String)p.get("copyright");
		}
	}	
	
	public static String getAppVersion() {
		return appVersion;		
	}

	public static String getAppReleaseDate() {
		return appReleaseDate;
	}	
	
	public static String getAppCopyright() {
		return appCopyright;
	}
	
	/**
	 * These are declared after the static block but have no initializers, so the values assigned
	 * there are kept.
	 */
	private static String appVersion;	
	private static String appReleaseDate;
	private static String appCopyright;
}
