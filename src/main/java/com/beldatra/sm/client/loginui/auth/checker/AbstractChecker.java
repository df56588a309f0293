package com.beldatra.sm.client.loginui.auth.checker;

/**
 * Base class of the pre-login checkers.
 */
public abstract class AbstractChecker implements IChecker
{
	public abstract boolean check() throws Exception;
}
