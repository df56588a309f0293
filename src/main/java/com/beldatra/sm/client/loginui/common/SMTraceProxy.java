package com.beldatra.sm.client.loginui.common;

import com.beldatra.iview.util.log.IviewLogger;

/**
 * Gives the loggers of the security client.
 */
public final class SMTraceProxy
{
	private SMTraceProxy()
	{
	}

	public static IviewLogger getLogger(Class<?> clazz)
	{
		return IviewLogger.getLogger(clazz);
	}
}
