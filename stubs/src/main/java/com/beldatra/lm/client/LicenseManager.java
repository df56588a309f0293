// Stand-in for the licence client module (the real licence product cannot be had); it grants no licence.
package com.beldatra.lm.client;

import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;

public class LicenseManager extends BaseModule {

	private static final String MODULE_NAME = "lm";

	public LicenseManager(ModuleManager mm) throws ModuleManagementException {
		super(mm);
	}

	public static String getLicenseModuleName() {
		return MODULE_NAME;
	}

	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}
}
