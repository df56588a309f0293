/*
 * Hands the whole batch check to the shared RpcInvoker and returns its per-entry results
 * unchanged.
 */
package com.beldatra.sm.client.base.checkright;

import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.sm.client.base.common.RpcInvoker;

public class SecurityRightManager {

	public int[] checkRight(RightInfo[] rightInfos) throws Exception {
		return RpcInvoker.getInstance().checkRight(rightInfos);
	}
}
