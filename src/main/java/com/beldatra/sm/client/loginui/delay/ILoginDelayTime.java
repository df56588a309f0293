package com.beldatra.sm.client.loginui.delay;

/**
 * Gives the wait, in seconds, after a failed login or unlock.
 */
public interface ILoginDelayTime
{
	int getLoginOrUnlockFailedDelayTime();
}
