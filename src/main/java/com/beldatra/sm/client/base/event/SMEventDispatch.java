package com.beldatra.sm.client.base.event;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcServerPush;
import com.beldatra.external.dsf.base.rpc.RpcServerPushHandler;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters security pushes and hands them to SMEventExecutor keyed by "mainType:subType". Events
 * caused by this session are skipped unless their key is in mustProcessCache.
 */
public class SMEventDispatch implements RpcServerPushHandler {
	private IviewLogger log = SMTraceProxy.getLogger(SMEventDispatch.class);
	/**
	 * This stays 0 until setCurSessionId is called, so until then an event whose SessionID is 0
	 * counts as this session's own.
	 */
	private int curSessionId;
	private Set<String> mustProcessCache = new HashSet<String>();
	
	private static SMEventDispatch instance = null;

	/**
	 * Get the dispatch only instance
	 * 
	 * @return the instance
	 */
	public static SMEventDispatch getInstance() {
		if (instance == null) {
			instance = new SMEventDispatch();
		}
		return instance;
	}
	
	private SMEventDispatch() {
		// events handled even when triggered by this session
		mustProcessCache.add(EventConstants.EventKey.ACCESS_UPDATE);
		mustProcessCache.add(EventConstants.EventKey.GROUP_ACCESS_DEVICE_CHANGED);
		// for user logout message
		mustProcessCache.add(EventConstants.EventKey.USER_LOGOUT_MSG);
		// map changed by other user, update the map in this client
		mustProcessCache.add(EventConstants.EventKey.GROUP_CHANGED_UPDATE);
		// for enable/disable/recovery switch system
		mustProcessCache.add(EventConstants.EventKey.SYSTEM_MODE_SWITCH);
		// Keys added here are handled even when the event's SessionID equals curSessionId.
		mustProcessCache.add(EventConstants.EventKey.USER_ACCOUNT_CHANGE);
		mustProcessCache.add(EventConstants.EventKey.SECURITY_POLICY_CHANGED);
	}

	public void setCurSessionId(int curSessionId) {
		this.curSessionId = curSessionId;
	}

	@Override
	public void handleServerPush(RpcEvent event) {

		// isCanProcessEvent may block the push thread until login has finished. While the client
		// is exiting, the event is dropped.
		if (isSMEvent(event) && isCanProcessEvent()) {
			int mainType = event.getMessage().getInt(
					EventConstants.RpcEventFields.MAINTYPE);
			int subType = event.getMessage().getInt(
					EventConstants.RpcEventFields.SUBTYPE);
			log.info("SecurityEventProcessor | processEvent | get security event, maintype is:<"
					+ mainType + '>' + " sub type is:<" + subType + '>');

			// An event is skipped only when both hold: its key is not must-process and its
			// SessionID matches. For example, main type 2 with sub type 25 builds "2:25", which is
			// must-process, so it runs even for this session.
			if (!isMustProcess(getEventKey(mainType, subType)) &&
					isCurrentSession(event)) {
				log.info("SMEventDispatch | handleServerPush | Triggered by myself. no need to handle...");

			} else {
				/*
				 * Use a single thread to sequential process security events.
				 * Otherwise its sequence can not be guaranteed when add,delete
				 * policy at the same time
				 */
				SMEventExecutor.getInstance().execute(
						getEventKey(mainType, subType), event);
			}
		}
	}

	private boolean isMustProcess(String key) {
		return mustProcessCache.contains(key);
	}

	/**
	 * register handlers to nc server
	 */
	public void start() {
		// nc server push the security event to client.
		RpcServerPush.addHandler(EventConstants.emSM_EVENT_TYPE, this);
		// Both push types pass through the same filter and the same single-thread executor.
		RpcServerPush.addHandler(EventConstants.INTERNAL_SM_EVENT, this);
	}

	/**
	 * remove event dispatch from nc server listener
	 */
	public void stop() {
		RpcServerPush.removeHandler(this);
	}

	/**
	 * get the event key using main type and sub type.
	 * 
	 * @param mainType
	 *            the main type
	 * @param subType
	 *            the subType
	 * @return the key in the form "mainType:subType"
	 */
	public String getEventKey(int mainType, int subType) {
		StringBuilder builder = new StringBuilder();
		// For example, mainType 3 and subType 8 give "3:8", which matches
		// EventKey.GROUP_CHANGED_UPDATE. A negative value keeps its minus sign.
		builder.append(mainType).append(':').append(subType);
		return builder.toString();
	}

	private boolean isSMEvent(RpcEvent event) {
		return event.getType().equals(EventConstants.emSM_EVENT_TYPE)
				|| event.getType().equals(EventConstants.INTERNAL_SM_EVENT);
	}

	private boolean isCurrentSession(RpcEvent event) {
		return event.getMessage().getInt(
				EventConstants.RpcEventFields.SESSIONID) == curSessionId;
	}

	private boolean isCanProcessEvent() {
		boolean canProcess;
		// if the client program is exiting, skip the event; otherwise wait until login has finished
		if (GuiUtilForBase.isbExit()) {
			log.info("GuiUtilForBase.bExit is " + GuiUtilForBase.isbExit());
			canProcess = false;
		} else {
			// Polls once a second until login has finished or the client starts exiting. An
			// interrupt ends the wait and the event is skipped.
			while (!GuiUtilForBase.isLoginFinished && !GuiUtilForBase.isbExit()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					log.error(ex.getMessage(), ex);
					Thread.currentThread().interrupt();
					return false;
				}
			}
			canProcess = !GuiUtilForBase.isbExit();
		}

		return canProcess;
	}
}
