/*
 * Handles a change of authentication mode. It logs the new modes, then on the Swing event thread
 * prepares the logout, informs the user and logs out. handle returns true at once without waiting
 * for the dialog.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * handle the event that the auth mode changed:
 * inform the user and log out, unless the client is already exiting
 */
public class AuthModeChangedEvent implements IEventHandler{
	
	private IviewLogger log = SMTraceProxy.getLogger(AuthModeChangedEvent.class);
	
	
	@Override
	public boolean handle(RpcEvent event) {
		RpcMessage message = event.getMessage();
		// The modes are only written to the log; nothing else reads them.
		int[] modes = message.getIntArray("Additional");
		log.info("SecurityEvent | AuthModeChangedEvent | mode chages="+Arrays.toString(modes));
		
		//show notify message
		SwingUtilities.invokeLater(new  Runnable() {
			@Override
			public void run() {
				// Skipped when the client is already exiting, so no notice or logout starts during
				// an exit.
				if(GuiUtilForLoginui.bExit)return;
				// preLogout runs before the information dialog, and logout runs only after the
				// dialog call returns.
				LogoutProxy.getInstance().preLogout();
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES
						.getString("AuthMode_is_Chaged"));
				LogoutProxy.getInstance().logout();
			}
		});			    

		
		return true;
	}

}
