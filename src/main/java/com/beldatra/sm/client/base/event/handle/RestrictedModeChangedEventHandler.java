/*
 * While logged in, re-reads the restricted mode from the server on each event, passes it to the
 * license manager, and reacts only when it differs from the status bar's stored mode. Entering
 * restricted mode updates the status bar and shows a hint. Leaving it updates the status bar and
 * asks the user to log out, keeping event blocking on until the user declines. Any exception is
 * logged and yields false.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.lm.client.UpdateLicenseManager;
import com.beldatra.sm.client.base.StatusBarSettingProxy;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import javax.swing.SwingUtilities;

public class RestrictedModeChangedEventHandler implements IEventHandler{
	private IviewLogger log = SMTraceProxy.getLogger(RestrictedModeChangedEventHandler.class);
	private RpcInvoker rpcInvoker;
	private ResCenter resCenter;
	private StatusBarSettingProxy statusBarSettingProxy;
	private GuiUtilForBase guiUtil;

	public RestrictedModeChangedEventHandler(StatusBarSettingProxy statusBarSettingProxy,ResCenter resCenter,GuiUtilForBase guiUtil, RpcInvoker rpcInvoker){
		this.statusBarSettingProxy = statusBarSettingProxy;
		this.resCenter = resCenter;
		this.guiUtil = guiUtil;
		this.rpcInvoker = rpcInvoker;
	}
	@Override
	public boolean handle(RpcEvent event) {
		try{
			if(FrameworkCommandProcessor.getInstance().isLogin()){
				// Fetched once per event; the same value drives the license manager and both
				// comparisons.
				boolean _isRestrictedMode = rpcInvoker.isSystemRestricted();		
				UpdateLicenseManager.getInstance().setSystemRestrictMode(_isRestrictedMode);
				
				// Nothing changes when the server value equals the stored one, so repeated events
				// give no repeated hint.
				if(_isRestrictedMode && !statusBarSettingProxy.isRestrictedMode()){	
					statusBarSettingProxy.setRestrictedMode(_isRestrictedMode);	
					statusBarSettingProxy.setSystemModeStatus();
				
					// Blocking is set only around the hint call and cleared as soon as that call
					// returns.
					guiUtil.setBlockEvent(true);
					GuiUtilForBase.getInstance().showHintMessageWithInvokeLater(resCenter.getString("RESTRICTED_MODE_CHANGED_HINT"));
					guiUtil.setBlockEvent(false);
					
				}else if(!_isRestrictedMode && statusBarSettingProxy.isRestrictedMode()){			
					statusBarSettingProxy.setRestrictedMode(_isRestrictedMode);	
					statusBarSettingProxy.setSystemModeStatus();
					// A system mode of 0 selects the HINT1 text; any other value selects the plain
					// hint.
					if(RpcInvoker.getInstance().getSystemMode() ==0){
						this.restrictedModeChangedHandle(resCenter.getString("UNRESTRICTED_MODE_CHANGED_HINT1"));
					}else{
						this.restrictedModeChangedHandle(resCenter.getString("UNRESTRICTED_MODE_CHANGED_HINT"));
					}

				}
			}
			return true;
		}catch(Exception e){
			// Any exception is logged and yields false.
			log.error("", e);
			return false;
		}
	}
	
	/**
	 * Blocking starts before the dialog is queued, so events stay blocked until the user answers.
	 * An answer of 0, which is JOptionPane's YES_OPTION, logs out immediately and leaves blocking
	 * on; any other answer clears it.
	 */
	private void restrictedModeChangedHandle(final String _message){
		guiUtil.setBlockEvent(true);
		
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				if(0 == OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), _message)){
					LogoutProxy.getInstance().logoutImmediately();
				}else{
					guiUtil.setBlockEvent(false);
				}			
			}		
		});
	}
	
}
