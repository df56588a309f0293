/*
 * Singleton adapter over the module's SecurityRightManager that exposes right checks either as
 * booleans or as raw codes. It also checks for security-management rights and can prompt the user
 * when they are missing. The manager is fetched once, when the instance is built, so
 * setInstanceNull lets the next getInstance build a fresh one against the current module
 * implementation.
 */
package com.beldatra.sm.client.base;

import com.beldatra.external.sm.client.base.IAuthorizationService;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.checkright.SecurityRightManager;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;

import javax.swing.SwingUtilities;

/**
 * Wrapper class for the service, client code can call the method directly. 
 */
public final class AuthorizationService implements IAuthorizationService {
	
	private static AuthorizationService instance = new AuthorizationService();
	private SecurityRightManager rightManager = null;
	
	private AuthorizationService() {
		// SecurityBaseModule must already be constructed here, because getSecuityModuleRef() is
		// dereferenced while the class initializes its static instance.
		rightManager = SecurityBaseModule.getSecuityModuleRef().getSecurityRightManager();
	}
	
	public static AuthorizationService getInstance() {
		if (null == instance) {
			instance = new AuthorizationService();
		}
		return instance;
	}
	
	
	public static void setInstanceNull() {
		instance = null;
	}

	@Override
    public boolean[] checkRight(RightInfo[] rightInfos) throws Exception{
		int[] tmpResults = rightManager.checkRight(rightInfos);
		boolean[] results = new boolean[tmpResults.length];
		
		for(int i = 0; i < results.length; i++) {
			// Only code 1 counts as granted; every other code becomes false.
			if (tmpResults[i] == 1) {
				results[i] = true;
			} else {
				results[i] = false;
			}
		}
		
		return results;
	}
	
	public int[] checkRightWithErrorCode(RightInfo[] rightInfos) throws Exception {
		return rightManager.checkRight(rightInfos);
	}


	public boolean hasSMRight() {
		 return SessionService.getInstance().isSecurityMgrGroupUser() || SessionService.getInstance().isSSAUser();
	}


	public boolean hasSMRightWillPrompt() {
		 if(hasSMRight())
		 {
			 return true;
		 }
 		 // The dialog is queued on the Swing event thread, and this method returns false without
 		 // waiting for it.
 		 SwingUtilities.invokeLater(new Runnable()
 		 {
 			 public void run() {
 				 OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.getInstance().getString("errexcrigtxt0"));
 			 }
 		 });
 		return false;
	}
}
