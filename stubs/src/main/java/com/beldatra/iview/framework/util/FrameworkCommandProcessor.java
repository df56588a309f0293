// Stand-in for the host client framework's command processor: the login state and the logout command.
package com.beldatra.iview.framework.util;

import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.util.log.IviewLogger;

public class FrameworkCommandProcessor {
	private static final IviewLogger log = IviewLogger.getLogger(FrameworkCommandProcessor.class);
	private static final FrameworkCommandProcessor instance = new FrameworkCommandProcessor();

	public enum LoadStyle {
		traditional, application
	}

	private boolean login;
	private boolean loggingOut;

	public static FrameworkCommandProcessor getInstance() {
		return instance;
	}

	public synchronized boolean isLogin() {
		return login;
	}

	public synchronized void setLogin(boolean b) {
		login = b;
	}

	/** The stand-in shows the classic main window with menus. */
	public LoadStyle getUserLoadStyle() {
		return LoadStyle.traditional;
	}

	/**
	 * Logs out without asking: the authentication module's logout(), the main window closed, then
	 * the login dialog again. Does nothing when nobody is logged in.
	 */
	public void logoutDirectly() {
		synchronized (this) {
			if (!login || loggingOut) {
				return;
			}
			loggingOut = true;
		}
		try {
			FrameworkUtilities.getTerminalManager().pauseLockWindow();
			try {
				Main.instance().getModuleManager().invoke(FrameworkUtilities.AUTHENTICATION_MODULE, "logout", null);
			} catch (ModuleManagementException e) {
				log.error("logout of the authentication module failed", e);
			}
			Main.instance().closeMainWindow();
		} finally {
			synchronized (this) {
				login = false;
				loggingOut = false;
			}
		}
		log.info("logged out");
		Main.instance().showLoginDialog(new String[0]);
	}
}
