package com.beldatra.sm.client.loginui.auth;

/**
 * A module that checks the connection, version and law notice before the login dialog logs in.
 */
public interface CheckableBeforeLogin
{
	/**
	 * @param curIPPort [host, port, mode, server name, SSL path]
	 * @param curIPName the server name chosen in the login dialog
	 * @return false when a check refuses the login
	 */
	boolean checkBeforeLogin(String[] curIPPort, String curIPName) throws Exception;
}
