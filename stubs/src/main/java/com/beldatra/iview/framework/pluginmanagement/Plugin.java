// Stand-in for the host client framework's plugin: a named folder on the classpath.
package com.beldatra.iview.framework.pluginmanagement;

public class Plugin {
	private final CommStyleParser parser;

	Plugin(String name) {
		this.parser = new CommStyleParser(name);
	}

	public CommStyleParser getCommStyleParser() {
		return parser;
	}
}
