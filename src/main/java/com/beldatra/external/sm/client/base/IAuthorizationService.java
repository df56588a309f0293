/*
 * Contract that maps an array of RightInfo queries to a boolean array.
 */
package com.beldatra.external.sm.client.base;

import com.beldatra.external.sm.client.base.common.model.RightInfo;

public interface IAuthorizationService {
	boolean[] checkRight(RightInfo[] rightInfos) throws Exception;
}
