package com.beldatra.sm.client.loginui.switchlogin;

import com.beldatra.sm.client.loginui.bglogin.LoginInfo;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;

/**
 * Hands out the arguments of the current (or coming) login: the login info published with
 * GuiUtilForLoginui.setLoginInfo.
 */
public final class SwitchLogin
{
	private static final SwitchLogin instance = new SwitchLogin();

	private SwitchLogin()
	{
	}

	public static SwitchLogin getInstance()
	{
		return instance;
	}

	/**
	 * The published login info; an empty one is published first if there is none yet.
	 */
	public synchronized LoginInfo getLoginArguments()
	{
		LoginInfo info = GuiUtilForLoginui.getLoginInfo();
		if (info == null)
		{
			info = new LoginInfo();
			GuiUtilForLoginui.setLoginInfo(info);
		}
		return info;
	}
}
