// Stand-in for the host client framework's plugin resource bundles (<plugin>/<name>.properties on the classpath).
package com.beldatra.iview.framework.pluginmanagement;

import java.util.ResourceBundle;

public final class PluginResourceManager {
	private PluginResourceManager() {
	}

	public static ResourceBundle getResourceBundleFromPropertyFile(String plugin, String name) {
		return ResourceBundle.getBundle(plugin + "." + name);
	}
}
