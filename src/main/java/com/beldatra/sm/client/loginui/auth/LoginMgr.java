/*
 * Keeps the server list, the host and port the dialog should select, and the single login dialog,
 * and runs each login attempt, whether it comes from the dialog, a switch or ticket arguments.
 * Every attempt goes through startLogin, which lets only one run at a time by means of the
 * loggingIn flag and then runs doLogin on a SwingWorker thread. doLogin finds the authentication
 * module, runs its pre-login check, then the password or ticket login, and maps the outcome to
 * SUCCESS, REFUSED or FAILED. Only SUCCESS leads, back on the event thread, to loginSucceeded.
 * Errors raised on the worker reach the user through showError, which posts the dialog to the
 * event thread.
 */
package com.beldatra.sm.client.loginui.auth;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.iview.commstyle.commini.AreaDescContainer;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.auth.diagnose.InitCommException;
import com.beldatra.sm.client.loginui.bglogin.LoginInfo;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LoginUIConstants;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;

import java.net.InetAddress;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * The login: the server list, the login dialog, and the login through the authentication module
 * (checkBeforeLogin, then login or loginByST, then the framework's loginSucceeded).
 */
public class LoginMgr
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LoginMgr.class);

	private static final String SERVER_CONFIG = "loginui/loginserverinfo";

	private static final String SERVER_AREA = "ServerInfo";

	/**
	 * These are the outcomes of doLogin. Only SUCCESS is acted on in done(); REFUSED and FAILED
	 * both leave the dialog shown and usable for another try.
	 */
	private static final int SUCCESS = 0;

	private static final int REFUSED = 1;

	private static final int FAILED = 2;

	/** Rows [name, host, port, mode, "", ""]; host is one address or "ip1/ip2". */
	private Vector<Vector<String>> serverInfoVect = null;

	/**
	 * Set by setCurIPPort from the dialog's selection listener and from the switch and ticket
	 * paths. reloadloadServersData reads it to choose the combo entry after a refill.
	 */
	private String curIP = null;

	private String curPort = null;

	private UserLoginDlg userLoginDlg = null;

	/** The user of the last successful login, offered in the dialog when the config allows. */
	private String lastUserName = null;

	/**
	 * Guarded by this object's lock. It is true from the moment startLogin admits an attempt until
	 * the worker's done() clears it, so any other attempt started in that window is dropped.
	 */
	private boolean loggingIn = false;

	/**
	 * Loaded once and then the same Vector is returned on every call, so a row added by
	 * switchLogin shows up in later reads and dialog reloads. An empty result, from a missing
	 * config or no valid entries, is cached as well and never read again.
	 */
	public synchronized Vector<Vector<String>> getServerInfoVect()
	{
		if (serverInfoVect == null)
		{
			serverInfoVect = loadServerInfo();
		}
		return serverInfoVect;
	}

	/**
	 * Reads area ServerInfo of loginui/loginserverinfo: per desc the items customServerName,
	 * serverName (the address), portData and securityMode.
	 */
	private Vector<Vector<String>> loadServerInfo()
	{
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		CommStyleInfo info = LoginUIConfig.getCommStyleInfo(SERVER_CONFIG);
		if (info == null)
		{
			return rows;
		}
		try
		{
			AreaDescContainer area = info.getAreaDescContainer(SERVER_AREA);
			// A missing area counts as zero servers, so the loop is skipped and the empty list is
			// returned.
			int count = area == null ? 0 : area.getDescCount();
			for (int i = 0; i < count; i++)
			{
				String desc = area.getDescContainer(i).getDescName();
				String host = info.getParasItemValue(SERVER_AREA, desc, "serverName");
				String port = info.getParasItemValue(SERVER_AREA, desc, "portData");
				// A row needs both an address and a port. The name falls back to the address and
				// the mode falls back to COMMON_SERVER_MODE.
				if (host == null || port == null)
				{
					log.error("LoginMgr | server " + desc + " has no serverName or portData, skipped.");
					continue;
				}
				String name = info.getParasItemValue(SERVER_AREA, desc, "customServerName");
				String mode = info.getParasItemValue(SERVER_AREA, desc, "securityMode");
				rows.add(newRow(name == null ? host : name, host.trim(), port.trim(),
						mode == null ? LoginUIConstants.COMMON_SERVER_MODE : mode.trim()));
			}
		}
		catch (Exception e)
		{
			// An exception stops the reading; rows read before it are kept and returned.
			log.error("LoginMgr | read " + SERVER_CONFIG + " with error.", e);
		}
		log.info("LoginMgr | " + rows.size() + " server(s) configured.");
		return rows;
	}

	private static Vector<String> newRow(String name, String host, String port, String mode)
	{
		// The last two slots are empty strings. startLogin passes slot 4 on as the fifth element
		// of curIPPort.
		Vector<String> row = new Vector<String>(6);
		row.add(name);
		row.add(host);
		row.add(port);
		row.add(mode);
		row.add("");
		row.add("");
		return row;
	}

	/**
	 * Makes host:port the server the login dialog selects.
	 */
	public synchronized void setCurIPPort(String host, String port)
	{
		curIP = host;
		curPort = port;
	}

	synchronized String getCurIP()
	{
		return curIP;
	}

	synchronized String getCurPort()
	{
		return curPort;
	}

	/**
	 * The login dialog (created on first use; call on the event thread).
	 */
	public synchronized UserLoginDlg getUserLoginDlg()
	{
		if (userLoginDlg == null)
		{
			userLoginDlg = new UserLoginDlg(this);
		}
		return userLoginDlg;
	}

	/**
	 * Shows the login dialog. After a switch-login (GuiUtilForLoginui.bSwitchLogin) it logs in at
	 * once with the published login info; started with "-user NAME -st TICKET" it logs in with the
	 * ticket to the first server. Returns at once; the login runs in the background.
	 */
	public void showLoginDialog(final String[] args)
	{
		// Re-posts itself to the event thread because it touches the dialog; a caller on another
		// thread returns before the dialog appears.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showLoginDialog(args);
				}
			});
			return;
		}
		GuiUtilForLoginui.bExit = false;
		UserLoginDlg dlg = getUserLoginDlg();
		// The flag is read and cleared in one call, so the auto-logout message appears only on the
		// first showing after an automatic logout.
		boolean autoLogout = LoginUIBaseModule.getLoginUIBaseModuleRef().takeAutoLogoutFlag();
		// The last user name is offered only when the config allows it, and prepare fills the
		// field only if the field is empty.
		dlg.prepare(LoginUIConfig.getInstance().isShowLoginUserName() ? lastUserName : null,
				autoLogout ? GuiUtilForLoginui.getString("LoginDlg_AutoLogout") : null);
		dlg.reloadloadServersData();
		dlg.setVisible(true);
		dlg.toFront();

		if (GuiUtilForLoginui.bSwitchLogin)
		{
			// The switch flag is cleared even when no login info was published; with null info the
			// code falls through to the argument check.
			GuiUtilForLoginui.bSwitchLogin = false;
			LoginInfo info = GuiUtilForLoginui.getLoginInfo();
			if (info != null)
			{
				switchLogin(dlg, info);
				return;
			}
		}
		String user = getArgument(args, "-user");
		String ticket = getArgument(args, "-st");
		// Both -user and -st must be given; otherwise the dialog simply waits for the Login
		// button.
		if (user != null && ticket != null)
		{
			Vector<Vector<String>> rows = getServerInfoVect();
			if (rows.isEmpty())
			{
				dlg.setStatus(GuiUtilForLoginui.getString("LoginDlg_NoServer"));
				return;
			}
			log.info("LoginMgr | login of " + user + " with an ST ticket.");
			// A ticket login always uses the first configured row, whatever was selected before.
			Vector<String> row = rows.get(0);
			setCurIPPort(row.get(1), row.get(2));
			dlg.reloadloadServersData();
			dlg.setUserName(user);
			startLogin(user, ticket.toCharArray(), true, row);
		}
	}

	private static String getArgument(String[] args, String name)
	{
		// A name must be followed by a value. For example, with ["-user", "NAME", "-st"] the
		// search for "-st" stops before the last element, because i + 1 < 3 fails at i = 2, and it
		// returns null. Null args also give null.
		for (int i = 0; args != null && i + 1 < args.length; i++)
		{
			if (name.equals(args[i]))
			{
				return args[i + 1];
			}
		}
		return null;
	}

	/**
	 * Logs in again at once with the login info a switch published (its server, user and
	 * password); the server becomes a row of the list if it is not one yet.
	 */
	private void switchLogin(UserLoginDlg dlg, LoginInfo info)
	{
		String port = String.valueOf(info.port);
		Vector<String> row = null;
		for (Vector<String> r : getServerInfoVect())
		{
			if (r.get(1).equals(info.serverIP) && r.get(2).equals(port))
			{
				row = r;
				break;
			}
		}
		if (row == null)
		{
			row = newRow(info.customServerName == null ? info.serverIP : info.customServerName, info.serverIP,
					port, info.securityModel == null ? LoginUIConstants.COMMON_SERVER_MODE : info.securityModel);
			// The row is added to the cached list, so the server remains in the list for later
			// dialogs.
			getServerInfoVect().add(row);
		}
		setCurIPPort(row.get(1), row.get(2));
		dlg.reloadloadServersData();
		dlg.setUserName(info.userName);
		char[] secret = info.imtInfo == null ? new char[0] : info.imtInfo;
		// The password is taken out of the published info, so from here only startLogin holds it,
		// and startLogin clears it.
		info.imtInfo = null;
		log.info("LoginMgr | switch login of " + info.userName + " to " + info.serverIP + ":" + port);
		startLogin(info.userName, secret, false, row);
	}

	/**
	 * The Login button: publishes the login info and logs in to the row's server.
	 */
	void loginFromDialog(String userName, char[] secret, Vector<String> row)
	{
		LoginInfo info = new LoginInfo();
		info.userName = userName;
		info.customServerName = row.get(0);
		info.serverIP = row.get(1);
		try
		{
			info.port = Integer.parseInt(row.get(2));
		}
		catch (NumberFormatException e)
		{
			// A port that is not a number is only logged and info.port is not set from it; the
			// login still goes ahead with the row's port text.
			log.error("LoginMgr | bad port " + row.get(2));
		}
		info.securityModel = row.get(3);
		GuiUtilForLoginui.setLoginInfo(info);
		startLogin(userName, secret, false, row);
	}

	synchronized boolean isLoggingIn()
	{
		return loggingIn;
	}

	/**
	 * Runs the login off the event thread; the secret is wiped afterwards.
	 */
	private void startLogin(final String userName, final char[] secret, final boolean byTicket, Vector<String> row)
	{
		// The check and the set happen under the lock, so two callers cannot both start. A refused
		// call still clears the secret, since each caller hands its array over here.
		synchronized (this)
		{
			if (loggingIn)
			{
				SecurityRedLineUtil.clearArray(secret);
				return;
			}
			loggingIn = true;
		}
		final UserLoginDlg dlg = getUserLoginDlg();
		final String serverName = row.get(0);
		// The order is host, port, mode, server name, then row slot 4. This matches the array
		// layout documented by CheckableBeforeLogin.
		final String[] curIPPort = { row.get(1), row.get(2), row.get(3), serverName, row.get(4) };
		dlg.setBusy(true);
		new SwingWorker<Integer, Void>()
		{
			@Override
			protected Integer doInBackground()
			{
				try
				{
					// Runs on the worker thread, so any message this step needs goes through
					// showError rather than straight to Swing.
					return doLogin(userName, secret, byTicket, curIPPort, serverName);
				}
				finally
				{
					// Cleared whether doLogin returns or throws, after the module has used it.
					SecurityRedLineUtil.clearArray(secret);
				}
			}

			@Override
			protected void done()
			{
				// If get() throws, the result stays FAILED, so nothing happens beyond the log and
				// re-enabling the dialog.
				int result = FAILED;
				try
				{
					result = get();
				}
				catch (Exception e)
				{
					log.error("LoginMgr | login with error.", e);
				}
				synchronized (LoginMgr.this)
				{
					// Cleared before setBusy(false) re-enables the Login button, so an immediate
					// click is not rejected by loginPerformed.
					loggingIn = false;
				}
				dlg.setBusy(false);
				if (result == SUCCESS)
				{
					loginSucceeded(userName);
				}
			}
		}.execute();
	}

	private int doLogin(String userName, char[] secret, boolean byTicket, String[] curIPPort, String serverName)
	{
		// The module is looked up on every attempt. It must implement ILoginHandler and
		// CheckableBeforeLogin, and also ILoginByStHandler for a ticket login; otherwise the
		// attempt fails before any check is run.
		Object module = LoginUIBaseModule.getLoginUIBaseModuleRef().getModuleManager()
				.getLocalModule(LoginUIConstants.AUTH_MODULE_NAME);
		if (!(module instanceof ILoginHandler) || !(module instanceof CheckableBeforeLogin)
				|| (byTicket && !(module instanceof ILoginByStHandler)))
		{
			log.error("LoginMgr | the authentication module is missing.");
			showError(GuiUtilForLoginui.getMergeString("LoginDlg_Failed", LoginUIConstants.AUTH_MODULE_NAME));
			return FAILED;
		}
		try
		{
			// When the check returns false, this class shows no message; the attempt ends as
			// REFUSED.
			if (!((CheckableBeforeLogin) module).checkBeforeLogin(curIPPort, serverName))
			{
				log.info("LoginMgr | the checks before login refused it.");
				return REFUSED;
			}
			String terminal = getTerminal();
			boolean ok = byTicket
					? ((ILoginByStHandler) module).loginByST(userName, secret, terminal, curIPPort, serverName)
					: ((ILoginHandler) module).login(userName, secret, terminal, curIPPort, serverName);
			log.info("LoginMgr | login of " + userName + " to " + curIPPort[0] + ":" + curIPPort[1] + ": " + ok);
			return ok ? SUCCESS : REFUSED;
		}
		catch (AppError e)
		{
			log.error("LoginMgr | login failed.", e);
			// A showErrorMsg detail of exactly "false" suppresses the dialog; any other value, or
			// none, shows it. Only this branch runs the failure delay, which is handed the login
			// dialog.
			if (!"false".equals(e.getDetail("showErrorMsg")))
			{
				showError(getLoginErrorText(userName, e));
			}
			LoginUIBaseModule.getLoginUIBaseModuleRef().getDelayMgr().doDelayAction(getUserLoginDlg());
			return FAILED;
		}
		catch (InitCommException e)
		{
			log.error("LoginMgr | no connection to the server.", e);
			showError(GuiUtilForLoginui.getMergeString("LoginDlg_ConnectFailed", curIPPort[0] + ":" + curIPPort[1]));
			return FAILED;
		}
		catch (Exception e)
		{
			log.error("LoginMgr | login with error.", e);
			String detail = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
			showError(GuiUtilForLoginui.getMergeString("LoginDlg_Failed", detail));
			return FAILED;
		}
	}

	/**
	 * The module's text for a login failure; the generic failure text when the error carries no
	 * failure type.
	 */
	private static String getLoginErrorText(String userName, AppError e)
	{
		try
		{
			// Without a type detail the session manager is not asked for a text. A failure inside
			// getLoginError also falls back to the generic text.
			if (e.getDetail("type") != null)
			{
				return SessionManager.getInstance().getLoginError(ResCenter.getInstance(), userName, e);
			}
		}
		catch (Exception ex)
		{
			log.error("LoginMgr | getLoginError with error.", ex);
		}
		return ResCenter.getInstance().getString("TSRESULT_FAILED_txt");
	}

	private static String getTerminal()
	{
		try
		{
			// This host name is sent as the terminal of the login; if the lookup throws,
			// "localhost" is sent instead.
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			log.error("LoginMgr | local host name with error.", e);
			return "localhost";
		}
	}

	private void showError(final String text)
	{
		// Posted to the event thread because doLogin calls this from the worker.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				OptionPane.showErrorDialog(getUserLoginDlg(), text);
			}
		});
	}

	/**
	 * Hides the dialog and hands over to the framework (postLogin, main window).
	 */
	private void loginSucceeded(String userName)
	{
		if (userName != null)
		{
			// A null user name keeps the previous lastUserName.
			lastUserName = userName;
		}
		GuiUtilForLoginui.isLogout = false;
		getUserLoginDlg().setVisible(false);
		try
		{
			// The dialog is already hidden at this point; an exception from the framework is only
			// logged and the dialog stays hidden.
			Main.instance().loginSucceeded();
		}
		catch (Exception e)
		{
			log.error("LoginMgr | loginSucceeded with error.", e);
		}
	}

	/**
	 * Cancel or closing the dialog ends the client.
	 */
	void exit()
	{
		log.info("LoginMgr | exit from the login dialog.");
		// Reached from both Cancel and the window close button, because the dialog itself does
		// nothing on close.
		GuiUtilForLoginui.bExit = true;
		Main.instance().exit();
	}
}
