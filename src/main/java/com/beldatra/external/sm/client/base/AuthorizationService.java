/*
 * Lazily created singleton that forwards checkRight to the IAuthorizationService registered with
 * setAuthorizationServiceImpl; calling checkRight before registering dereferences a null
 * implementation and throws NullPointerException.
 */
package com.beldatra.external.sm.client.base;

import com.beldatra.external.sm.client.base.common.model.RightInfo;

public class AuthorizationService {
	private static AuthorizationService instance = null;
	private IAuthorizationService impl = null;

	private AuthorizationService() {
	}

	public static AuthorizationService getInstance() {
		if (null == instance) {
			instance = new AuthorizationService();
		}
		return instance;
	}

	public void setAuthorizationServiceImpl(IAuthorizationService impl) {
		this.impl = impl;
	}

	public boolean[] checkRight(RightInfo[] rightInfos) throws Exception {
		return impl.checkRight(rightInfos);
	}

}
