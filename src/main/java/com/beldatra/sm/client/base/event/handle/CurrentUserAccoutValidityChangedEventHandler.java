/*
 * Logs out the current user when the server reports that an account was disabled. The event's user
 * ID is compared with the user given at construction, and on a match the client exits with a
 * localized hint through the injected GUI helper. handle returns true on every path, whether the
 * event matched or not.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class CurrentUserAccoutValidityChangedEventHandler implements IEventHandler {
	
	private IviewLogger log = SMTraceProxy.getLogger(CurrentUserAccoutValidityChangedEventHandler.class);

	private ResCenter resCenter;
	private GuiUtilForBase guiUtilBase;
	private UserInfo curUser;
	
	public CurrentUserAccoutValidityChangedEventHandler(UserInfo curUser, ResCenter resCenter, GuiUtilForBase guiUtilBase){
		this.curUser = curUser;
		this.resCenter = resCenter;
		this.guiUtilBase = guiUtilBase;
	}

	@Override
	public boolean handle(RpcEvent event) {
		log.info("an user's account valid changed. " + event.getMessage().getString("Description"));
		
		RpcMessage message = event.getMessage();
		
		if(this.needHandle(message)){
			int userID = message.getInt("logoutUserID");
			
			// Users are matched by numeric ID, not by name; the name is read only for the log
			// line.
			if(userID == curUser.id){		       		
				String userName = curUser.getUserName();
				log.info("log out current user for account invalid===" + userName);
				
				guiUtilBase.handleExitActionEx( resCenter.getString("account_invalid_exit") );
				return true;
			}
		}
		
		return true;
	}
	
	private boolean needHandle(RpcMessage message){
		// The constant comes first in equals, so a null description yields false.
		return "SM_LOGOUT_USER_BE_DISABLED".equals(message.getString("Description"));
					
	}

}
