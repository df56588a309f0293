package com.beldatra.sm.client.base.event;

import com.beldatra.external.dsf.base.rpc.RpcEvent;

/**
 * Both dispatchers and SMEventExecutor ignore the boolean returned by handle.
 */
public interface IEventHandler {

	/**
	 * is used to handle TSMS event.
	 * 
	 * @param event
	 *            the rpcEvent from nc server
	 */
	boolean handle(RpcEvent event);
}
