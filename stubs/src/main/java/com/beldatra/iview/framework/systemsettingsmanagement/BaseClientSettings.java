// Stand-in for the host client framework's settings page module (a tab of the System Settings dialog).
package com.beldatra.iview.framework.systemsettingsmanagement;

import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.omg.CORBA.ORB;

/**
 * The host builds the page once with getSettingsPanel when it is added, calls actived when its tab
 * is shown, apply on OK/Apply (false keeps the dialog open) and exit on Cancel.
 */
public abstract class BaseClientSettings extends BaseModule {
	public BaseClientSettings(ModuleManager mm) throws ModuleManagementException {
		super(mm);
	}

	public BaseClientSettings(ModuleManager mm, ORB orb, String terminalId, String instanceId)
			throws ModuleManagementException {
		super(mm);
	}

	public abstract Icon getTabIcon();

	public abstract String getTabLabel();

	public abstract boolean isChanged();

	public abstract JPanel getSettingsPanel();

	public abstract boolean apply();

	public abstract boolean exit();

	/** The page's tab was shown. */
	public boolean actived() {
		return true;
	}
}
