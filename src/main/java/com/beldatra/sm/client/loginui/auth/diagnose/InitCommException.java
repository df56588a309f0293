package com.beldatra.sm.client.loginui.auth.diagnose;

/**
 * Thrown when the communication with the login server cannot be set up.
 */
public class InitCommException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InitCommException()
	{
		super("The communication with the server cannot be set up.");
	}
}
