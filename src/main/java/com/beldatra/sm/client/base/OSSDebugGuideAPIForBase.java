/*
 * Eager singleton that SecurityBaseModule registers as the debug-guide API implementation; its one
 * operation passes the change-password request to the SessionManager singleton.
 */
package com.beldatra.sm.client.base;

import com.beldatra.external.sm.client.base.IOSSDebugGuideAPI;
import com.beldatra.sm.client.base.auth.SessionManager;

public class OSSDebugGuideAPIForBase implements IOSSDebugGuideAPI {

	private static OSSDebugGuideAPIForBase instance = new OSSDebugGuideAPIForBase();
	
	private OSSDebugGuideAPIForBase() {
		
	}
	
	public static OSSDebugGuideAPIForBase getInstance() {
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.beldatra.external.sm.client.base.IOSSDebugGuideAPI#openChangePasswordDlg()
	 */
	@Override
	public void openChangePasswordDlg() {
		SessionManager.getInstance().changePassword();
	}

}
