// Stand-in for the host client framework's plugin: a named folder on the classpath.
package com.beldatra.iview.framework.pluginmanagement;

public class Plugin {
	private final String name;
	private final CommStyleParser parser;

	Plugin(String name) {
		this.name = name;
		this.parser = new CommStyleParser(name);
	}

	public String getName() {
		return name;
	}

	public CommStyleParser getCommStyleParser() {
		return parser;
	}
}
