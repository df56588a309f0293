package com.beldatra.sm.client.base.event;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcServerPush;
import com.beldatra.external.dsf.base.rpc.RpcServerPushHandler;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Vector;

/**
 * Used to handle RpcServerPush events.
 * 
 */
public class LogEventDispatch implements RpcServerPushHandler {
	private IviewLogger log = SMTraceProxy.getLogger(LogEventDispatch.class);
	/**
	 * This is the shared register, and log handlers must be registered in it under
	 * emLOG_EVENT_TYPE.
	 */
	private IEventRegister register = EventRegisterFactory.create();
	private static LogEventDispatch instance = null;

	/**
	 * Get the dispatch only instance.
	 * 
	 * @return the instance
	 */
	public static LogEventDispatch getInstance() {
		if (instance == null) {
			instance = new LogEventDispatch();
		}
		return instance;
	}
	
	/**
	 * handle the server rpc push event
	 */
	@Override
	public void handleServerPush(RpcEvent event) {
		// Events of any other type are ignored, even if they reach this handler.
		if (isLogEvent(event)){
			dispatch(event);
		}
	}

	private void dispatch(RpcEvent event) {
		Vector<IEventHandler> handlerList = register.getHandlers().get(
				EventConstants.emLOG_EVENT_TYPE);
		// With no handler registered, the event is only logged and then dropped; it is not kept
		// for later.
		if (null == handlerList || handlerList.isEmpty()) {
			log.info("get log event, handlerList is:" + handlerList);
		} else {
			// Handlers run on the push thread in registration order. A handler that throws stops
			// the rest for this event.
			for (IEventHandler handler : handlerList) {
				handler.handle(event);
			}
		}
	}

	/**
	 * register handlers to nc server
	 */
	public void start() {
		// listen for log events pushed by the nc server.
		RpcServerPush.addHandler(EventConstants.emLOG_EVENT_TYPE, this);
	}

	/**
	 * remove event dispatch from nc server listener
	 */
	public void stop() {
		RpcServerPush.removeHandler(this);
		
	}
	
	private boolean isLogEvent(RpcEvent event) {
		return event.getType()
				.equals(EventConstants.emLOG_EVENT_TYPE);
	}
}
