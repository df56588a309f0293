/*
 * Singleton, built eagerly when the class loads, that forwards openChangePasswordDlg to the
 * implementation set by setOSSDebugGuideAPIImpl, which must be set first.
 */
package com.beldatra.external.sm.client.base;

public class OSSDebugGuideAPI {
	private IOSSDebugGuideAPI impl = null;
	private static OSSDebugGuideAPI instance = new OSSDebugGuideAPI();

	private OSSDebugGuideAPI() {
	}

	public static OSSDebugGuideAPI getInstance() {
		return instance;
	}

	public void setOSSDebugGuideAPIImpl(IOSSDebugGuideAPI impl) {
		this.impl = impl;
	}

	public void openChangePasswordDlg() {
		impl.openChangePasswordDlg();
	}
}
