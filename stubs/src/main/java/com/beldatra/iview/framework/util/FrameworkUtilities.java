// Stand-in for the host client framework's access to its main window and managers.
package com.beldatra.iview.framework.util;

import com.beldatra.iview.framework.mainframe.MDIFrame;
import com.beldatra.iview.framework.menumanagement.MenuManager;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.outputmanagement.OutputManager;
import com.beldatra.iview.framework.statusbarmanagement.StatusBarManager;
import com.beldatra.iview.framework.systemsettingsmanagement.SystemSettingsManager;
import com.beldatra.iview.framework.systemsettingsmanagement.treetype.PreferenceManager;
import com.beldatra.iview.framework.terminalmanagement.TerminalManager;
import com.beldatra.iview.framework.windowmanagement.WindowManager;

import javax.swing.JFrame;

public final class FrameworkUtilities {
	/** The module (and plugin) that logs users in, verifies unlock passwords and logs out. */
	public static final String AUTHENTICATION_MODULE = "authentication";

	private static MDIFrame mainFrame;
	private static StatusBarManager statusBarManager;
	private static OutputManager outputManager;
	private static final MenuManager menuManager = new MenuManager();
	private static final TerminalManager terminalManager = new TerminalManager();
	private static final SystemSettingsManager systemSettingsManager = new SystemSettingsManager();
	private static final PreferenceManager preferenceManager = new PreferenceManager();
	private static final WindowManager windowManager = new WindowManager();

	private FrameworkUtilities() {
	}

	/** The main window; it exists (hidden) from the first call and is shown after a login. */
	public static synchronized JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new MDIFrame();
		}
		return mainFrame;
	}

	public static MDIFrame getMDIFrame() {
		return (MDIFrame) getMainFrame();
	}

	public static TerminalManager getTerminalManager() {
		return terminalManager;
	}

	public static synchronized OutputManager getOutputManager() {
		if (outputManager == null) {
			outputManager = new OutputManager();
		}
		return outputManager;
	}

	public static MenuManager getMenuManager() {
		return menuManager;
	}

	public static SystemSettingsManager getSystemSettingsManager() {
		return systemSettingsManager;
	}

	public static PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public static synchronized StatusBarManager getStatusBarManager() {
		if (statusBarManager == null) {
			statusBarManager = new StatusBarManager();
		}
		return statusBarManager;
	}

	public static WindowManager getWindowManager() {
		return windowManager;
	}

	/** Host services modules reach through BaseModule.getReference; null for unknown names. */
	public static Object getHostReference(String name) {
		return StatusBarManager.REFERENCE_NAME.equals(name) ? getStatusBarManager() : null;
	}

	/** Loads a module into mm; failures are unchecked here. */
	public static Object loadModule(String className, ModuleManager mm) {
		try {
			return mm.loadModule(className);
		} catch (ModuleManagementException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
