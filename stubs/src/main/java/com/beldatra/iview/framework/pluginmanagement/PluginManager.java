// Stand-in for the host client framework's plugin registry; a plugin is a classpath folder of that name.
package com.beldatra.iview.framework.pluginmanagement;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private static final PluginManager instance = new PluginManager();

	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public static PluginManager getInstance() {
		return instance;
	}

	/** null when the classpath has no folder of that name. */
	public synchronized Plugin getPlugin(String name) {
		Plugin p = plugins.get(name);
		if (p == null && name != null && !name.isEmpty()
				&& PluginManager.class.getClassLoader().getResource(name + "/") != null) {
			p = new Plugin(name);
			plugins.put(name, p);
		}
		return p;
	}
}
