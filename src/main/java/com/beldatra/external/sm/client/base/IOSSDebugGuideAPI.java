/*
 * Contract behind OSSDebugGuideAPI, which forwards its single dialog-opening call here.
 */
package com.beldatra.external.sm.client.base;

public interface IOSSDebugGuideAPI {
	
	/**
	 * 弹出"修改口令"界面
	 */
	public void openChangePasswordDlg();
}
