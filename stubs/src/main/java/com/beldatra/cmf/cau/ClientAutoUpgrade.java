// Stand-in for the client auto-upgrade program (cannot be had): it logs the upgrade parameters it gets.
package com.beldatra.cmf.cau;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ClientAutoUpgrade {

	private static final Logger LOG = Logger.getLogger(ClientAutoUpgrade.class.getName());

	public ClientAutoUpgrade() {
	}

	/**
	 * @param parameters the upgrade server's address and port, as the callers build them
	 */
	public void startClientAutoUpgrade(ArrayList<?> parameters) {
		LOG.info("client auto-upgrade asked with parameters " + parameters + "; no upgrade program here, nothing started");
	}
}
