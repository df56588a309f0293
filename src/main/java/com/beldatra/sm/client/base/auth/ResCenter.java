package com.beldatra.sm.client.base.auth;

import com.beldatra.iview.framework.pluginmanagement.PluginResourceManager;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Singleton access to the authentication plugin's "Res" resource bundle.
 */
public class ResCenter {
	/**
	 * This constant RES is public and static. 
	 * RES is the only Resource interface that can be used by other module.
	 * Get the resource bundle from the special bundle file in the plugin file.
	 */
	public static final ResourceBundle RES = PluginResourceManager
			.getResourceBundleFromPropertyFile("authentication", "Res");

	/**
	 * Singleton instance.
	 */
	private static ResCenter instance = new ResCenter();

	/**
	 * Entry of singleton ResCenter resource.
	 * <p>
	 * 
	 * @return ResCenter, the singleton instance.
	 */
	public static ResCenter getInstance() {
		return instance;
	}

	/**
	 * Get a string by its name.
	 * <p>
	 * 
	 * @param key
	 *            name
	 * @return String, result.
	 */
	public String getString(String key) {
		// ResourceBundle.getString throws MissingResourceException for an absent key.
		return RES.getString(key);
	}

	/**
	 * return a string which consist of some sub-strings.
	 * <p>
	 * 
	 * @param mainString
	 *            main string
	 * @param fields
	 *            sub-strings
	 * @return String, result.
	 */
	public String getMergeString(String mainString, String[] fields) {
		String bundledString = getString(mainString);

		// The bundled text is a MessageFormat pattern. Its {0}, {1} placeholders are filled from
		// fields in order, and a literal single quote must be written doubled.
		MessageFormat mf = new MessageFormat(bundledString);

		bundledString = mf.format(fields);

		return bundledString;
	}

}
