package com.beldatra.sm.client.loginui;

import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.auth.LoginMgr;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.delay.LoginDelayMgr;

/**
 * The login UI module ("loginui"): holds the login manager (login dialog, server list) and the
 * failure delay manager.
 */
public class LoginUIBaseModule extends BaseModule
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LoginUIBaseModule.class);

	public static final String MODULENAME = "loginui";

	private static LoginUIBaseModule loginUIBaseModule = null;

	private final LoginMgr loginMgr = new LoginMgr();

	private final LoginDelayMgr delayMgr = new LoginDelayMgr();

	private volatile boolean autoLogout = false;

	public LoginUIBaseModule(ModuleManager moduleMgr) throws ModuleManagementException
	{
		super(moduleMgr);
		loginUIBaseModule = this;
		log.info("LoginUIBaseModule | created.");
	}

	public static LoginUIBaseModule getLoginUIBaseModuleRef()
	{
		return loginUIBaseModule;
	}

	public String getModuleName()
	{
		return MODULENAME;
	}

	public LoginMgr getLoginMgr()
	{
		return loginMgr;
	}

	public LoginDelayMgr getDelayMgr()
	{
		return delayMgr;
	}

	/**
	 * Marks the coming logout as an automatic one (user inactive); the login dialog then says so.
	 */
	public void setAutoLogoutFlag()
	{
		autoLogout = true;
	}

	/**
	 * Whether the last logout was automatic; the flag is cleared.
	 */
	public boolean takeAutoLogoutFlag()
	{
		boolean flag = autoLogout;
		autoLogout = false;
		return flag;
	}
}
