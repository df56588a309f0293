// Stand-in for the licence client's update manager: keeps what it is told; an update never succeeds.
package com.beldatra.lm.client;

import java.util.logging.Logger;

public final class UpdateLicenseManager {

	private static final Logger LOG = Logger.getLogger(UpdateLicenseManager.class.getName());

	private static final UpdateLicenseManager INSTANCE = new UpdateLicenseManager();

	private volatile String curUserName;

	private volatile boolean hasRight;

	private volatile boolean systemRestrictMode;

	private UpdateLicenseManager() {
	}

	public static UpdateLicenseManager getInstance() {
		return INSTANCE;
	}

	public void setCurUserName(String userName) {
		this.curUserName = userName;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void setSystemRestrictMode(boolean restrictMode) {
		this.systemRestrictMode = restrictMode;
	}

	/**
	 * There is no licence to install here, so the update always fails.
	 */
	public boolean updateLicenseWithNoDialog(boolean hasRight) {
		LOG.info("licence update asked for user " + curUserName + " (right: " + hasRight + ", known right: "
				+ this.hasRight + ", restricted mode: " + systemRestrictMode + "): no licence available, not updated");
		return false;
	}
}
