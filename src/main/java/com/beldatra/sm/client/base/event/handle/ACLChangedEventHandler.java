/*
 * Reacts to server events that log a session out because it is no longer in the access list. When
 * the event's description matches and its logout session ID equals this client's current session,
 * the client exits with a localized hint. One eagerly created instance is shared by all callers.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.TraceProxy;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SessionService;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;
import com.beldatra.sm.client.base.event.IEventHandler;

public class ACLChangedEventHandler implements IEventHandler {
	
	private static final IviewLogger log = TraceProxy.getLogger(ACLChangedEventHandler.class);
	
	private static ACLChangedEventHandler instance = new ACLChangedEventHandler();
	
	private static final String SM_LOGOUT_NOT_IN_ACL = "SM_LOGOUT_NOT_IN_ACL"; 

	public static ACLChangedEventHandler getInstance(){
		return instance;
	}
	
	@Override 
	public boolean handle(RpcEvent event) { 
		RpcMessage msg = event.getMessage();
		
		// Events with any other description skip this block and still return true, so ignored
		// events are reported as handled.
		if(this.isACLChangedEvent(event)){
			try{
				log.info("start");
				int sessionID = msg.getInt("logoutSessionID");
				int curSessionID = SessionService.getInstance().getCurSessionID();
				// A logout aimed at another session is ignored; only a matching current session
				// triggers the exit.
				if(sessionID == curSessionID){
					log.info("user IP is set invalid.");
					GuiUtilForBase.handleExitAction( ResourceProxy4Base.getInstance().getResource("ACL_Changed_Exit_Hint") );
				}
			}catch ( Exception e ) {
				log.error("sessionOut with error.", e);
				return false;
			}
		}
		return true;
	}

	private boolean isACLChangedEvent(RpcEvent event){
		String messageDescription = event.getMessage().getString("Description");
		log.info("messageDescription: " + messageDescription);
		// The constant comes first in equals, so a missing (null) description yields false instead
		// of throwing.
		return SM_LOGOUT_NOT_IN_ACL.equals(messageDescription);
		
	}
	
}
