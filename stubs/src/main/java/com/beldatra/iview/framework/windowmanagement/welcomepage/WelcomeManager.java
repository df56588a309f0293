// Stand-in for the host client framework's welcome page access.
package com.beldatra.iview.framework.windowmanagement.welcomepage;

public final class WelcomeManager {
	private static final WorkbenchManager workbench = new WorkbenchManager();

	private WelcomeManager() {
	}

	public static WorkbenchManager getWorkbenchManager() {
		return workbench;
	}
}
