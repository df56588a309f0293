package com.beldatra.sm.client.loginui.common;

import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.auth.LogoutDlg;

import javax.swing.SwingUtilities;

/**
 * Logs the user out through the framework: the module's logout, the main window closed and the
 * login dialog shown again.
 */
public final class LogoutProxy
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LogoutProxy.class);

	private static final LogoutProxy instance = new LogoutProxy();

	private LogoutProxy()
	{
	}

	public static LogoutProxy getInstance()
	{
		return instance;
	}

	/**
	 * preLogout and logout at once; errors are logged, never thrown.
	 */
	public void logoutImmediately()
	{
		try
		{
			preLogout();
			logout();
		}
		catch (Exception e)
		{
			log.error("LogoutProxy | logoutImmediately with error.", e);
		}
	}

	/**
	 * Marks a logout as under way, before the caller tells the user why; from then on the event
	 * handlers that would log out again stop (GuiUtilForLoginui.bExit).
	 */
	public void preLogout()
	{
		log.info("LogoutProxy | preLogout");
		GuiUtilForLoginui.bExit = true;
	}

	/**
	 * Logs out on the event thread (waiting for it when called from another thread). When nobody
	 * is logged in there is nothing to log out.
	 */
	public void logout()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						logout();
					}
				});
			}
			catch (Exception e)
			{
				log.error("LogoutProxy | logout with error.", e);
			}
			return;
		}
		LogoutDlg.close();
		FrameworkCommandProcessor processor = FrameworkCommandProcessor.getInstance();
		if (!processor.isLogin())
		{
			log.info("LogoutProxy | logout: not logged in.");
			GuiUtilForLoginui.bExit = false;
			return;
		}
		log.info("LogoutProxy | logout begin");
		GuiUtilForLoginui.isLogout = true;
		processor.logoutDirectly();
		log.info("LogoutProxy | logout end");
	}
}
