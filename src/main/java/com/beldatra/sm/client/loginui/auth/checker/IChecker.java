package com.beldatra.sm.client.loginui.auth.checker;

/**
 * One check that runs before a login.
 */
public interface IChecker
{
	/**
	 * @return false when the login must not go on
	 */
	boolean check() throws Exception;
}
