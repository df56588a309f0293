// Stand-in for the product's receiver of the login information (cannot be had): it logs the user name only.
package com.beldatra.omc.common.logininfo;

import com.beldatra.external.sm.client.base.product.interfaces.ISetLoginInfo;

import java.util.logging.Logger;

public class SetLoginInfo implements ISetLoginInfo {

	private static final Logger LOG = Logger.getLogger(SetLoginInfo.class.getName());

	public SetLoginInfo() {
	}

	/**
	 * The password is neither logged nor kept.
	 */
	@Override
	public void setLoginInfo(String userName, char[] password) {
		LOG.info("login information received for user " + userName);
	}
}
