package com.beldatra.sm.client.loginui.bglogin;

/**
 * The arguments of one login: who logs in and to which server.
 */
public class LoginInfo
{
	public String userName;

	/** The password; wiped once the login has used it. */
	public char[] imtInfo;

	public String customServerName;

	/** One address, or two joined by "/" for a double host. */
	public String serverIP;

	public int port;

	/** "commonservermode" or "sslservermode". */
	public String securityModel;

	/** Ordinal of LoginUIConstants.LoginAuthMode. */
	public int authMode;

	public int authUserType;
}
