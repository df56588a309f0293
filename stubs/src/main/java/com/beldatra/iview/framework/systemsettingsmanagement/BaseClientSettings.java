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
	private final ORB orb;
	private final String terminalId;
	private final String instanceId;

	public BaseClientSettings(ModuleManager mm) throws ModuleManagementException {
		this(mm, null, null, null);
	}

	public BaseClientSettings(ModuleManager mm, ORB orb, String terminalId, String instanceId)
			throws ModuleManagementException {
		super(mm);
		this.orb = orb;
		this.terminalId = terminalId;
		this.instanceId = instanceId;
	}

	public ORB getOrb() {
		return orb;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public abstract Icon getTabIcon();

	public abstract String getTabLabel();

	public abstract boolean isChanged();

	public abstract JPanel getSettingsPanel();

	public abstract boolean apply();

	public abstract boolean exit();

	/** A number the page describes its title with; the stand-in shows pages in the order they were added. */
	public abstract int getTitleDescription();

	/** The page's tab was shown. */
	public boolean actived() {
		return true;
	}
}
