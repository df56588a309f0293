package com.beldatra.sm.client.loginui.auth;

/**
 * The module that logs a user in with an ST ticket instead of a password.
 */
public interface ILoginByStHandler
{
	boolean loginByST(String userName, char[] stInfo, String terminal, String[] curIPPort, String curIPName)
			throws Exception;
}
