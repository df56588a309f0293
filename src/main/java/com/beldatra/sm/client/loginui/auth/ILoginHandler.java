package com.beldatra.sm.client.loginui.auth;

/**
 * The module that logs a user in with a password.
 */
public interface ILoginHandler
{
	/**
	 * Logs in; the password array is wiped by the handler.
	 */
	boolean login(String userName, char[] imtInfo, String terminal, String[] curIPPort, String curIPName)
			throws Exception;

	/**
	 * Asks the server for a single sign-on key (an ST ticket) for the user; null when it fails.
	 */
	String ssoLogin(String userName, char[] imtInfo, String terminal, String[] curIPPort, String curIPName)
			throws Exception;
}
