/*
 * Gives each class an IviewLogger tagged with the module label "SM".
 */
package com.beldatra.external.sm.client.base.common;

import com.beldatra.iview.util.log.IviewLogger;

public class TraceProxy {

	/**
	 * 获取SM模块的信息追踪记录器
	 * 
	 */
	public static IviewLogger getLogger(Class<?> clazz) {
		return IviewLogger.getLogger(clazz, "SM");
	}

}
