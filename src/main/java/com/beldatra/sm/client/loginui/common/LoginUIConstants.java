package com.beldatra.sm.client.loginui.common;

/**
 * Constants of the login UI.
 */
public final class LoginUIConstants
{
	public static final String COMMON_SERVER_MODE = "commonservermode";

	/** Name of the module that does the login. */
	public static final String AUTH_MODULE_NAME = "authentication";

	/**
	 * Authentication modes; the ordinal goes over the wire, so the order must not change.
	 */
	public enum LoginAuthMode
	{
		LOCAL_AUTH, REMOTE_AUTH, REMOTE_LOCAL, SWITCH_REMOTE_AUTH
	}

	private LoginUIConstants()
	{
	}
}
