/*
 * On a service-up event, passes the server's authentication mode, parsed from the event
 * description, and the local login mode to the GUI helper. It then refreshes the system mode and,
 * if the mode changed, shows a bubble and updates the status-bar tooltip. handle returns true
 * whenever it completes.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.event.IEventHandler;

public class SMServiceUPHandler implements IEventHandler {

	@Override
	public boolean handle(RpcEvent event) {
        RpcMessage message = event.getMessage();
        String desc = message.getString("Description");
        	        
        // Example: "2" parses to 2. A non-numeric description throws NumberFormatException, which
        // is not caught here, so handle ends without returning a value.
        int asAuthMode = Integer.valueOf(desc); 
        int localAuthMode = SessionManager.getInstance().getLoginMode();
        
        GuiUtilForBase.handleAuthModeChanged(asAuthMode, localAuthMode);
        
        //更新系统模式
        int oldSystemMode = SessionManager.getInstance().getSystemMode();
    	// The old mode is read before this reset so that a change can be detected by comparing the
    	// old and new values.
    	SessionManager.getInstance().resetCurrentSysModel();
    	int systemMode = SessionManager.getInstance().getSystemMode();

    	// A change to a mode other than maintenance or runtime updates the session but shows
    	// nothing.
    	if(oldSystemMode != systemMode){
    		if(systemMode == BaseConstants.SystemMode.MAINTENANCE_MODE) { 	//mainentenence mode
    			GuiUtilForBase.showBubble( ResCenter.RES.getString("systemModeChangedToSingle"));
    			SecurityBaseModule.getSecuityModuleRef().getStatusBarSettingProxy().setSystemModelMessageItemTooltip(ResCenter.RES.getString("maintenencemode"));
    		}else if(systemMode == BaseConstants.SystemMode.RUNTIME_MODE) { 	//runtime mode
    			GuiUtilForBase.showBubble( ResCenter.RES.getString("systemModeChangedToMulti"));
    			SecurityBaseModule.getSecuityModuleRef().getStatusBarSettingProxy().setSystemModelMessageItemTooltip(ResCenter.RES.getString("runtimemode"));
    		}	
    	}
    	
		return true;
	}

}
