/*
 * Holds a component name, its version strings, a flag for whether the component is common and an
 * integer check result. All four are set in the constructor and only read through getters.
 */
package com.beldatra.sm.client.base.auth;

public class CheckComponentVersionInfo {

	private String component;

	private String[] versions = new String[0];

	private boolean commonComponent = false;

	private int result;

	public CheckComponentVersionInfo(String component, String[] versions,
			boolean commonComponent, int result) {
		super();
		this.component = component;
		this.versions = versions;
		this.commonComponent = commonComponent;
		this.result = result;
	}

	public String getComponent() {
		return component;
	}

	public int getResult() {
		return result;
	}

	public String[] getVersions() {
		return versions;
	}

	public boolean isCommonComponent() {
		return commonComponent;
	}

}
