// Stand-in for the host client framework's start class: loads the modules, shows the login dialog, opens the main window after a login.
package com.beldatra.iview.framework;

import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class Main {
	private static final IviewLogger log = IviewLogger.getLogger(Main.class);
	/** The client's version, checked against the server's list of supported client versions. */
	public static final String VERSION_ID = "V100R001C00";
	/** Loaded at start, in this order. */
	private static final String[] MODULES = { "com.beldatra.lm.client.LicenseManager",
			"com.beldatra.iview.sound.SoundSettingModule", "com.beldatra.sm.client.loginui.LoginUIBaseModule",
			"com.beldatra.sm.client.base.SecurityBaseModule" };

	private static Main instance;

	private final ModuleManager moduleManager = new ModuleManager();

	public static synchronized Main instance() {
		if (instance == null) {
			instance = new Main();
		}
		return instance;
	}

	public String getVersionID() {
		return VERSION_ID;
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	public static void main(String[] args) {
		try {
			instance().start(args);
		} catch (ModuleManagementException e) {
			log.error("the client cannot start", e);
			System.exit(1);
		}
	}

	/** Loads the modules, shows the login dialog. */
	public void start(String[] args) throws ModuleManagementException {
		loadModules();
		showLoginDialog(args);
	}

	/** Creates the (hidden) main window and loads the modules in order. */
	public void loadModules() throws ModuleManagementException {
		onEdt(new Runnable() {
			public void run() {
				FrameworkUtilities.getMainFrame();
			}
		});
		for (String className : MODULES) {
			moduleManager.loadModule(className);
		}
	}

	/** Asks the login UI for its login dialog (on the event thread). */
	public void showLoginDialog(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LoginUIBaseModule.getLoginUIBaseModuleRef().getLoginMgr().showLoginDialog(args);
			}
		});
	}

	/**
	 * The login UI reports a login the authentication module accepted: logged in, the module's
	 * postLogin(), the main window, then the modules' hooks (reinitialize, MSG_LOAD_FINISH,
	 * lowPriorityInitAfterLoaded, postSystemLoadingFinished).
	 */
	public void loginSucceeded() {
		FrameworkCommandProcessor.getInstance().setLogin(true);
		Object ok;
		try {
			ok = moduleManager.invoke(FrameworkUtilities.AUTHENTICATION_MODULE, "postLogin", null);
		} catch (ModuleManagementException e) {
			log.error("postLogin failed", e);
			ok = Boolean.FALSE;
		}
		if (!Boolean.TRUE.equals(ok)) {
			FrameworkCommandProcessor.getInstance().setLogin(false);
			showLoginDialog(new String[0]);
			return;
		}
		FrameworkUtilities.getTerminalManager().resumeLockWindow();
		onEdt(new Runnable() {
			public void run() {
				FrameworkUtilities.getMDIFrame().open(moduleManager);
			}
		});
		moduleManager.fireLoginFinished();
		log.info("login finished");
	}

	public void closeMainWindow() {
		onEdt(new Runnable() {
			public void run() {
				FrameworkUtilities.getMDIFrame().close();
			}
		});
	}

	/** Ends the client: the authentication module logs out first when someone is logged in. */
	public void exit() {
		if (FrameworkCommandProcessor.getInstance().isLogin()) {
			FrameworkUtilities.getTerminalManager().pauseLockWindow();
			try {
				moduleManager.invoke(FrameworkUtilities.AUTHENTICATION_MODULE, "logout", null);
			} catch (ModuleManagementException e) {
				log.error("logout at exit failed", e);
			}
			FrameworkCommandProcessor.getInstance().setLogin(false);
		}
		log.info("exit");
		System.exit(0);
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}
}
